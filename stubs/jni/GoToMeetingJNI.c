/* Stand-in for the app's native library (libGoToMeetingJNI.so), which is not in the tree and can't be had. */
#include <jni.h>
