/*
 * STAND-IN for the agent's native socket library (JNI, class
 * io.arenadata.adcc.agent.ulp.jni.SocketService). It is not the real library: it does plain
 * UNIX-domain (and UDP) datagram socket work with the framing below, so that the agent can run
 * and be tested without the database-side extension's own library. Build it with build.sh.
 *
 * Datagram framing (what the extension stand-in ExtensionSender.java sends):
 *   ULP header, 64 bytes, in every datagram:
 *     char    sig[56]   signature of the message, NUL-padded; the same in all its segments
 *     int32   cnt       number of segments of the message (1..)
 *     int32   seq       number of this segment (1..cnt)
 *   packet header, 8 bytes, only in segment 1:
 *     uint16  version
 *     uint16  type      packet type (index into UlpUtils.PACKET_TYPE_TO_CLASS)
 *     int32   length    length of the whole message body, over all segments
 *   body: up to 65435 bytes in segment 1, up to 65443 bytes in each later one
 *         (datagrams of at most 65507 bytes, see UlpMessage).
 * Integers are in the host's byte order (sender and agent run on the same host).
 * For segments after the first, PacketHeaderType is 0 and PacketHeaderLength is -1.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <sys/un.h>
#include <unistd.h>

#define ULP_HEADER_SIZE 64
#define ULP_SIG_SIZE 56
#define PACKET_HEADER_SIZE 8
#define UDP_MAX_PACKET_SIZE 65507
#define SOCKET_BUFFER_SIZE (4 * 1024 * 1024)
#define RECEIVE_TIMEOUT_MS 500

#define JNI_NAME(name) Java_io_arenadata_adcc_agent_ulp_jni_SocketService_##name

static int socket_path(JNIEnv *env, jstring dir, jstring file, struct sockaddr_un *addr) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    const char *f = (*env)->GetStringUTFChars(env, file, NULL);
    memset(addr, 0, sizeof(*addr));
    addr->sun_family = AF_UNIX;
    int n = snprintf(addr->sun_path, sizeof(addr->sun_path), "%s/%s", d, f);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    (*env)->ReleaseStringUTFChars(env, file, f);
    if (n < 0 || (size_t) n >= sizeof(addr->sun_path)) {
        errno = ENAMETOOLONG;
        return -1;
    }
    return 0;
}

static jobject new_object(JNIEnv *env, const char *class_name, jclass *cls) {
    *cls = (*env)->FindClass(env, class_name);
    if (*cls == NULL) {
        return NULL;
    }
    return (*env)->AllocObject(env, *cls);
}

static void set_int(JNIEnv *env, jclass cls, jobject obj, const char *field, jint value) {
    jfieldID id = (*env)->GetFieldID(env, cls, field, "I");
    if (id != NULL) {
        (*env)->SetIntField(env, obj, id, value);
    }
}

static void set_long(JNIEnv *env, jclass cls, jobject obj, const char *field, jlong value) {
    jfieldID id = (*env)->GetFieldID(env, cls, field, "J");
    if (id != NULL) {
        (*env)->SetLongField(env, obj, id, value);
    }
}

static void set_string(JNIEnv *env, jclass cls, jobject obj, const char *field, const char *value) {
    jfieldID id = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
    if (id != NULL) {
        (*env)->SetObjectField(env, obj, id, (*env)->NewStringUTF(env, value));
    }
}

static jobject answer(JNIEnv *env, int result, int error, const char *message) {
    jclass cls;
    jobject obj = new_object(env, "io/arenadata/adcc/agent/ulp/jni/SystemLibraryAnswer", &cls);
    if (obj == NULL) {
        return NULL;
    }
    set_int(env, cls, obj, "systemCallAnswer", result);
    set_int(env, cls, obj, "errno", error);
    set_string(env, cls, obj, "systemLibraryMsg", message);
    return obj;
}

JNIEXPORT jint JNICALL JNI_NAME(multiply)(JNIEnv *env, jobject self, jint a, jint b) {
    return a * b;
}

/* Client side: a datagram socket connected to dir/file. */
JNIEXPORT jint JNICALL JNI_NAME(socket)(JNIEnv *env, jobject self, jstring dir, jstring file) {
    struct sockaddr_un addr;
    if (socket_path(env, dir, file, &addr) != 0) {
        return -1;
    }
    int fd = socket(AF_UNIX, SOCK_DGRAM, 0);
    if (fd < 0) {
        return -1;
    }
    int size = SOCKET_BUFFER_SIZE;
    setsockopt(fd, SOL_SOCKET, SO_SNDBUF, &size, sizeof(size));
    if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
        int error = errno;
        close(fd);
        errno = error;
        return -1;
    }
    return fd;
}

/* Server side: a datagram socket bound to dir/file (an old socket file is removed first). */
JNIEXPORT jobject JNICALL JNI_NAME(serverSocketUds)(JNIEnv *env, jobject self, jstring dir, jstring file, jint dummy) {
    struct sockaddr_un addr;
    if (socket_path(env, dir, file, &addr) != 0) {
        return answer(env, -1, errno, strerror(errno));
    }
    unlink(addr.sun_path);
    int fd = socket(AF_UNIX, SOCK_DGRAM, 0);
    if (fd < 0) {
        return answer(env, -1, errno, strerror(errno));
    }
    int size = SOCKET_BUFFER_SIZE;
    setsockopt(fd, SOL_SOCKET, SO_RCVBUF, &size, sizeof(size));
    /* receive() returns now and then, so that the receiving thread sees an interrupt */
    struct timeval timeout = {0, RECEIVE_TIMEOUT_MS * 1000};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout));
    if (bind(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
        int error = errno;
        close(fd);
        return answer(env, -1, error, strerror(error));
    }
    return answer(env, fd, 0, addr.sun_path);
}

/* Server side over UDP: bound to host:port. */
JNIEXPORT jobject JNICALL JNI_NAME(serverSocketUdp)(JNIEnv *env, jobject self, jstring host, jstring port, jint dummy) {
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    const char *p = (*env)->GetStringUTFChars(env, port, NULL);
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t) atoi(p));
    int valid = inet_pton(AF_INET, h, &addr.sin_addr);
    (*env)->ReleaseStringUTFChars(env, host, h);
    (*env)->ReleaseStringUTFChars(env, port, p);
    if (valid != 1) {
        return answer(env, -1, EINVAL, "invalid host");
    }
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0) {
        return answer(env, -1, errno, strerror(errno));
    }
    struct timeval timeout = {0, RECEIVE_TIMEOUT_MS * 1000};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout));
    if (bind(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
        int error = errno;
        close(fd);
        return answer(env, -1, error, strerror(error));
    }
    return answer(env, fd, 0, "udp");
}

JNIEXPORT jint JNICALL JNI_NAME(socket_1udp)(JNIEnv *env, jobject self) {
    return socket(AF_INET, SOCK_DGRAM, 0);
}

/* Sends the 8 bytes of tmid: to the peer of a connected socket, otherwise to 127.0.0.1:8889. */
JNIEXPORT jint JNICALL JNI_NAME(sendto)(JNIEnv *env, jobject self, jint fd, jlong tmid) {
    struct sockaddr_storage peer;
    socklen_t length = sizeof(peer);
    if (getpeername(fd, (struct sockaddr *) &peer, &length) == 0) {
        return (jint) send(fd, &tmid, sizeof(tmid), 0);
    }
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons(8889);
    inet_pton(AF_INET, "127.0.0.1", &addr.sin_addr);
    return (jint) sendto(fd, &tmid, sizeof(tmid), 0, (struct sockaddr *) &addr, sizeof(addr));
}

JNIEXPORT jint JNICALL JNI_NAME(send)(JNIEnv *env, jobject self, jint fd, jbyteArray data, jint size) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    ssize_t sent = send(fd, bytes, (size_t) size, 0);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return (jint) sent;
}

/* shutdown() first, so that a thread blocked in receive() wakes up. */
JNIEXPORT jint JNICALL JNI_NAME(close)(JNIEnv *env, jobject self, jint fd) {
    shutdown(fd, SHUT_RDWR);
    return close(fd);
}

JNIEXPORT jint JNICALL JNI_NAME(unlink)(JNIEnv *env, jobject self, jstring dir, jstring file) {
    struct sockaddr_un addr;
    if (socket_path(env, dir, file, &addr) != 0) {
        return -1;
    }
    return unlink(addr.sun_path);
}

static int32_t read_int32(const unsigned char *p) {
    int32_t value;
    memcpy(&value, p, sizeof(value));
    return value;
}

static uint16_t read_uint16(const unsigned char *p) {
    uint16_t value;
    memcpy(&value, p, sizeof(value));
    return value;
}

/*
 * Receives one datagram. ReceiveResult is the number of bytes received, 0 when nothing came
 * within the receive timeout, and -1 on an error or a datagram too short for its headers
 * (errno says which).
 */
JNIEXPORT jobject JNICALL JNI_NAME(receive)(JNIEnv *env, jobject self, jint fd) {
    static __thread unsigned char buffer[UDP_MAX_PACKET_SIZE + 1];
    jclass cls;
    jobject packet = new_object(env, "io/arenadata/adcc/agent/ulp/jni/AdbccPacket", &cls);
    if (packet == NULL) {
        return NULL;
    }
    ssize_t n = recv(fd, buffer, sizeof(buffer), 0);
    if (n < 0) {
        int error = errno;
        set_int(env, cls, packet, "ReceiveResult", (error == EAGAIN || error == EWOULDBLOCK || error == EINTR) ? 0 : -1);
        set_int(env, cls, packet, "errno", error);
        return packet;
    }
    if (n < ULP_HEADER_SIZE) {
        set_int(env, cls, packet, "ReceiveResult", -1);
        set_int(env, cls, packet, "errno", EBADMSG);
        return packet;
    }
    char sig[ULP_SIG_SIZE + 1];
    memcpy(sig, buffer, ULP_SIG_SIZE);
    sig[ULP_SIG_SIZE] = '\0';
    int32_t cnt = read_int32(buffer + ULP_SIG_SIZE);
    int32_t seq = read_int32(buffer + ULP_SIG_SIZE + 4);
    size_t offset = ULP_HEADER_SIZE;
    jint version = 0;
    jint type = 0;
    jint length = -1;
    if (seq == 1) {
        if (n < ULP_HEADER_SIZE + PACKET_HEADER_SIZE) {
            set_int(env, cls, packet, "ReceiveResult", -1);
            set_int(env, cls, packet, "errno", EBADMSG);
            return packet;
        }
        version = read_uint16(buffer + offset);
        type = read_uint16(buffer + offset + 2);
        length = read_int32(buffer + offset + 4);
        offset += PACKET_HEADER_SIZE;
    }
    jbyteArray data = (*env)->NewByteArray(env, (jsize) (n - offset));
    (*env)->SetByteArrayRegion(env, data, 0, (jsize) (n - offset), (const jbyte *) buffer + offset);

    set_int(env, cls, packet, "ReceiveResult", (jint) n);
    set_string(env, cls, packet, "ULPHeaderSig", sig);
    set_int(env, cls, packet, "ULPHeaderCnt", cnt);
    set_int(env, cls, packet, "ULPHeaderSeq", seq);
    set_int(env, cls, packet, "PacketHeaderVersion", version);
    set_int(env, cls, packet, "PacketHeaderType", type);
    set_int(env, cls, packet, "PacketHeaderLength", length);
    set_int(env, cls, packet, "errno", 0);
    jfieldID buffer_id = (*env)->GetFieldID(env, cls, "ReceivingDataBuffer", "[B");
    (*env)->SetObjectField(env, packet, buffer_id, data);
    return packet;
}

/*
 * Receives one node metric datagram: int32 tmid, ssid, ccnt, nid, segid, packetType, then int64
 * rowsout, sec, usec (48 bytes, host byte order).
 */
JNIEXPORT jobject JNICALL JNI_NAME(receiveGpperfmon)(JNIEnv *env, jobject self, jint fd) {
    unsigned char buffer[48];
    jclass cls;
    jobject metric = new_object(env, "io/arenadata/adcc/agent/ulp/jni/NodeMetric", &cls);
    if (metric == NULL) {
        return NULL;
    }
    ssize_t n = recv(fd, buffer, sizeof(buffer), 0);
    if (n < (ssize_t) sizeof(buffer)) {
        int error = n < 0 ? errno : EBADMSG;
        set_int(env, cls, metric, "ReceiveResult", (error == EAGAIN || error == EWOULDBLOCK) ? 0 : -1);
        set_int(env, cls, metric, "errno", error);
        return metric;
    }
    int64_t rowsout, sec, usec;
    memcpy(&rowsout, buffer + 24, 8);
    memcpy(&sec, buffer + 32, 8);
    memcpy(&usec, buffer + 40, 8);
    set_int(env, cls, metric, "ReceiveResult", (jint) n);
    set_int(env, cls, metric, "tmid", read_int32(buffer));
    set_int(env, cls, metric, "ssid", read_int32(buffer + 4));
    set_int(env, cls, metric, "ccnt", read_int32(buffer + 8));
    set_int(env, cls, metric, "nid", read_int32(buffer + 12));
    set_int(env, cls, metric, "segid", read_int32(buffer + 16));
    set_int(env, cls, metric, "packetType", read_int32(buffer + 20));
    set_long(env, cls, metric, "rowsout", rowsout);
    set_long(env, cls, metric, "sec", sec);
    set_long(env, cls, metric, "usec", usec);
    set_int(env, cls, metric, "errno", 0);
    return metric;
}
