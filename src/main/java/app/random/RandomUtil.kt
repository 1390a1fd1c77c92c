package app.random

import random.Randoms

object RandomUtil {
    /** Uniform in [min, max). */
    fun range(min: Float, max: Float): Float = min + Randoms.random.nextFloat() * (max - min)
}
