package vectors

/** A new 4x4 matrix buffer (16 floats). */
fun newMatrix(): FloatArray = FloatArray(16)
