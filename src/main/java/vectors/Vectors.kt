package vectors

/** A new 4x4 matrix buffer (16 floats). */
fun newVector(): FloatArray = FloatArray(16)
