/*
 * Stand-in for the app's bundled "ffmpeg" JNI library (libffmpeg.so) behind
 * com.evrovex.library.multimedia.ffmpeg.FFMpeg: execute(String[]) runs the machine's
 * /usr/bin/ffmpeg with the given arguments and returns its exit status, reporting the output
 * time (ms) it reaches to FFMpeg.onProgressChanged(int); interrupt() stops the running command.
 * The child never touches the JVM's stdin/stdout: stdin is /dev/null, stdout and stderr go to a
 * log file in the temp dir (kept only when the command fails). The child gets the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort) as http_proxy, so it reaches the app's hosts as the JVM does.
 */
#include <jni.h>
#include <fcntl.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

#define FFMPEG_PATH "/usr/bin/ffmpeg"

extern char **environ;

static volatile pid_t child_pid = 0;

/* last "time=HH:MM:SS.cc" of ffmpeg's stats in the log, in ms, or -1 */
static int last_time_ms(int fd) {
    char buf[4096 + 1];
    struct stat st;
    if (fstat(fd, &st) != 0 || st.st_size == 0) return -1;
    off_t from = st.st_size > 4096 ? st.st_size - 4096 : 0;
    ssize_t n = pread(fd, buf, 4096, from);
    if (n <= 0) return -1;
    buf[n] = 0;
    int h, m, s, cs, ms = -1;
    char *p = buf;
    while ((p = strstr(p, "time=")) != NULL) {
        p += 5;
        if (sscanf(p, "%d:%d:%d.%d", &h, &m, &s, &cs) == 4 && h >= 0) {
            ms = ((h * 60 + m) * 60 + s) * 1000 + cs * 10;
        }
    }
    return ms;
}

/* "http_proxy=http://host:port/" from the JVM's http.proxyHost/http.proxyPort, or NULL when none is set */
static char *jvm_http_proxy(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    const char *keys[2] = {"http.proxyHost", "http.proxyPort"};
    char value[2][256] = {"", "80"};
    for (int i = 0; i < 2; i++) {
        jstring v = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, keys[i]));
        if (v != NULL) {
            const char *cs = (*env)->GetStringUTFChars(env, v, NULL);
            if (*cs) snprintf(value[i], sizeof(value[i]), "%s", cs);
            (*env)->ReleaseStringUTFChars(env, v, cs);
        }
    }
    if (!*value[0]) return NULL;
    char *entry = malloc(600);
    snprintf(entry, 600, "http_proxy=http://%s:%s/", value[0], value[1]);
    return entry;
}

JNIEXPORT jint JNICALL
Java_com_evrovex_library_multimedia_ffmpeg_FFMpeg_execute(JNIEnv *env, jclass clazz, jobjectArray args) {
    int argc = (*env)->GetArrayLength(env, args);
    char **argv = calloc(argc + 1, sizeof(char *));
    for (int i = 0; i < argc; i++) {
        jstring js = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        const char *cs = (*env)->GetStringUTFChars(env, js, NULL);
        argv[i] = strdup(cs);
        (*env)->ReleaseStringUTFChars(env, js, cs);
        (*env)->DeleteLocalRef(env, js);
    }

    const char *tmp = getenv("TMPDIR");
    char log[4096];
    snprintf(log, sizeof(log), "%s/ffmpeg-jni-XXXXXX", tmp && *tmp ? tmp : "/tmp");
    int logfd = mkstemp(log);

    posix_spawn_file_actions_t fa;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    if (logfd >= 0) {
        posix_spawn_file_actions_adddup2(&fa, logfd, 1);
        posix_spawn_file_actions_adddup2(&fa, logfd, 2);
        posix_spawn_file_actions_addclose(&fa, logfd);
    } else {
        posix_spawn_file_actions_addopen(&fa, 1, "/dev/null", O_WRONLY, 0);
        posix_spawn_file_actions_addopen(&fa, 2, "/dev/null", O_WRONLY, 0);
    }
    /* the child's environment: the proxy first (getenv takes the first match), then the JVM's own */
    int envc = 0;
    while (environ[envc] != NULL) envc++;
    char **envp = calloc(envc + 2, sizeof(char *));
    char *proxy = jvm_http_proxy(env);
    int e = 0;
    if (proxy != NULL) envp[e++] = proxy;
    for (int i = 0; i < envc; i++) envp[e++] = environ[i];

    pid_t pid;
    int result = -1;
    if (posix_spawn(&pid, FFMPEG_PATH, &fa, NULL, argv, envp) == 0) {
        child_pid = pid;
        jmethodID progress = (*env)->GetStaticMethodID(env, clazz, "onProgressChanged", "(I)V");
        struct timespec pause = {0, 100 * 1000 * 1000};
        int status, last = -1;
        pid_t w;
        while ((w = waitpid(pid, &status, WNOHANG)) == 0) {
            nanosleep(&pause, NULL);
            int ms = logfd >= 0 ? last_time_ms(logfd) : -1;
            if (progress != NULL && ms > last) {
                last = ms;
                (*env)->CallStaticVoidMethod(env, clazz, progress, (jint) ms);
                if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            }
        }
        child_pid = 0;
        if (w == pid) {
            result = WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
        }
    }
    posix_spawn_file_actions_destroy(&fa);
    if (logfd >= 0) {
        close(logfd);
        if (result == 0) unlink(log);
    }
    for (int i = 0; i < argc; i++) free(argv[i]);
    free(argv);
    free(proxy);
    free(envp);
    return result;
}

JNIEXPORT void JNICALL
Java_com_evrovex_library_multimedia_ffmpeg_FFMpeg_interrupt(JNIEnv *env, jclass clazz) {
    pid_t pid = child_pid;
    if (pid > 0) kill(pid, SIGTERM);
}
