// Stand-in for androidx core-ktx's Animator extension helpers a/b (outside code, not rebuilt): only the members this app calls.
package androidx.core.animation

import android.animation.Animator

fun Animator.a() {
}

fun Animator.b() {
}
