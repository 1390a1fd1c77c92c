package util

data class FloatRange(val start: Float, val end: Float)
