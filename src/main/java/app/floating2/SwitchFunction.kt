/*
 * Wraps several one-argument operations behind a single Function1, with kind fixed at construction
 * choosing which one runs. Each branch casts its argument without checking, so an argument of the
 * wrong type, or null outside kind 7, throws.
 */
package app.floating2

import android.animation.Animator
import android.content.res.Resources
import androidx.activity.SystemBarStyle
import androidx.core.animation.a
import androidx.core.animation.b

/**
 * 按 kind 选择执行的一组单参数函数。
 */
class SwitchFunction(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(any: Any?): Any? {
        return when (this.kind) {
            // Kinds 0 and 1 need a String: trimmed text, and whether it is non-empty.
            0 -> {
                (any as String).trim()
            }
            1 -> {
                (any as String).length > 0
            }
            2 -> {
                // Kinds 2 to 6 only cast the argument and return the helper's result unchanged.
                SystemBarStyle.b(any as Resources)
            }
            3 -> {
                SystemBarStyle.c(any as Resources)
            }
            4 -> {
                SystemBarStyle.a(any as Resources)
            }
            5 -> {
                (any as Animator).b()
            }
            6 -> {
                (any as Animator).a()
            }
            7 -> {
                // Kind 7 is the only branch that takes any value, null included.
                any == null
            }
            else -> {
                (any as Q2.g) as? i3.r_2
            }
        }
    }
}
