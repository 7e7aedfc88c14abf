/*
 * One abstract property: each subclass supplies the Random instance that callers read.
 */
package app.random

import java.util.Random

/**
 * Gives out a java.util.Random; a subclass decides where it comes from.
 */
abstract class RandomProvider {
    abstract val random: Random
}
