/*
 * Holds one media file's identifiers, paths, lock flag and display metadata as mutable,
 * serializable fields, each defaulting to an empty string, false or zero so a bean can be built
 * empty and filled in field by field. Equality and hashing take in all eleven fields, while the
 * text form is only the folder name.
 */
package app.locker.data

import java.io.Serializable

class ImageBean(
    var fileId: String = "",
    var fileName: String = "",
    var folderName: String = "",
    var thumbnailPath: String = "",
    var filePath: String = "",
    var isLocked: Boolean = false,
    var duration: String = "",
    var fileSize: String = "",
    var relativePath: String = "",
    var uriString: String = "",
    var mediaType: Int = 0
) : Serializable {

    /**
     * Two beans are equal only when all eleven fields match, so changing any field of a bean
     * already stored as a HashSet element or HashMap key changes its hash and strands that entry.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ImageBean) {
            return fileId == other.fileId &&
                fileName == other.fileName &&
                folderName == other.folderName &&
                thumbnailPath == other.thumbnailPath &&
                filePath == other.filePath &&
                isLocked == other.isLocked &&
                duration == other.duration &&
                fileSize == other.fileSize &&
                relativePath == other.relativePath &&
                uriString == other.uriString &&
                mediaType == other.mediaType
        }
        return false
    }

    /**
     * Folds the fields in the same order as equals with the usual multiply-by-31 scheme, counting
     * the lock flag as 1 or 0 and adding mediaType unchanged, so equal beans always hash alike.
     */
    override fun hashCode(): Int {
        var result = fileId.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + folderName.hashCode()
        result = 31 * result + thumbnailPath.hashCode()
        result = 31 * result + filePath.hashCode()
        result = 31 * result + (if (isLocked) 1 else 0)
        result = 31 * result + duration.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + relativePath.hashCode()
        result = 31 * result + uriString.hashCode()
        result = 31 * result + mediaType
        return result
    }

    /**
     * Anything that renders beans through toString shows only the folder name.
     */
    override fun toString(): String {
        return folderName
    }
}
