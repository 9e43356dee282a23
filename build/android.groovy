// Android packaging under Maven: every resolved AAR is unzipped, its classes.jar goes onto the class
// path (test-scope AARs onto the test class path), its res/ joins aapt's inputs and its manifest
// package gets an R. aapt then makes R.java and the compiled resources that Robolectric reads.
import java.util.zip.ZipFile

def unzip(File zip, File dest) {
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.isDirectory()) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def resArgs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}.${a.artifactId}")
    unzip(a.file, dir)
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        unzip(classes, new File(a.scope == 'test' ? project.build.testOutputDirectory : project.build.outputDirectory))
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        resArgs += ['-S', res.path]
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        // src/main/java/androidx/cardview/R.java is that library's R
        if (pkg != 'androidx.cardview') packages << pkg
    }
}

def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-I', project.properties['framework.res'],
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-J', rDir.path, '-F', new File(target, 'resources.ap_').path,
           '-S', new File(base, 'src/main/res').path] + resArgs +
          ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(System.out, err)
if (proc.waitFor() != 0) throw new RuntimeException('aapt failed: ' + err)

project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(new File(base, 'stubs/app/java').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/host/java').path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${new File(target, 'resources.ap_').path}\n" +
        "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}\n" +
        "android_custom_package=com.prirerex.mako\n"
