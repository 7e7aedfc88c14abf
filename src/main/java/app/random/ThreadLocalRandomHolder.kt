/*
 * Each read of random fetches an object from randomPool and casts it to Random.
 */
package app.random

import app.crypto.RandomPool
import java.util.Random

class ThreadLocalRandomHolder : RandomProvider() {
    val randomPool = RandomPool(6)

    override val random: Random
        get() = randomPool.get() as Random
}
