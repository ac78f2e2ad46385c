package files

import java.io.File

object FileUtils {
    /** Deletes the file, or the folder with all it holds. */
    fun deleteRecursively(file: File): Boolean = file.deleteRecursively()
}
