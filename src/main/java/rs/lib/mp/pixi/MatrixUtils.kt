/*
 * Makes identity affines and turns them into 4x4 GL matrices. copy writes an affine row-major,
 * transpose can turn that into the column-major layout, and multiply composes column-major
 * matrices.
 */
package rs.lib.mp.pixi

/**
 * 2x3 affine ([a, b, tx, c, d, ty]) and 4x4 matrix helpers; transpose and multiply follow
 * android.opengl.Matrix (column-major, result = lhs x rhs).
 */
object MatrixUtils {
    /**
     * The identity: a = d = 1, with no shear and no translation.
     */
    fun create(): FloatArray = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f)

    /** Expands the affine into a row-major 4x4. */
    fun copy(affine: FloatArray, out: FloatArray) {
        out.fill(0f)
        out[0] = affine[0]
        out[1] = affine[1]
        out[3] = affine[2]
        out[4] = affine[3]
        out[5] = affine[4]
        out[7] = affine[5]
        // z passes through and w stays 1, so tx and ty sit in the last column: (x, y) maps to (a*x
        // + b*y + tx, c*x + d*y + ty).
        out[10] = 1f
        out[15] = 1f
    }

    fun transpose(dst: FloatArray, dstOffset: Int, src: FloatArray, srcOffset: Int) {
        for (i in 0 until 4) {
            for (j in 0 until 4) {
                dst[dstOffset + i * 4 + j] = src[srcOffset + j * 4 + i]
            }
        }
    }

    fun multiply(result: FloatArray, lhs: FloatArray, rhs: FloatArray) {
        // Sums go into a fresh array that is copied out at the end, so result may be the same
        // array as lhs or rhs.
        val r = FloatArray(16)
        for (col in 0 until 4) {
            for (row in 0 until 4) {
                var sum = 0f
                // Element (row, col) sits at index col*4 + row in each array.
                for (k in 0 until 4) sum += lhs[k * 4 + row] * rhs[col * 4 + k]
                r[col * 4 + row] = sum
            }
        }
        r.copyInto(result)
    }
}
