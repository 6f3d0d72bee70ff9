// Stand-in for the device's MediaStore (the "media" provider a phone has; Robolectric has none).
// It serves the image and video files under a folder, each sub-folder being a bucket (album):
// queries on the Images and Video collections with the columns the app asks, item files opened
// for reading and writing, insert/update/delete as the app's callers use them, change
// notifications, and the call behind MediaStore.createDeleteRequest. Sizes and dates come from the
// files, width/height from the PNG/JPEG headers, width/height/duration of a video from its MP4 boxes.
package com.caltarex.gallery.stubs

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import org.robolectric.Robolectric
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32

class MediaStoreStub : ContentProvider() {

    /** The folder whose files this store serves. */
    lateinit var root: File

    /** Items inserted with IS_PENDING = 1 and not yet published (relative paths). */
    private val pending = ConcurrentHashMap.newKeySet<String>()
    private val headerCache = ConcurrentHashMap<String, IntArray>()

    private class Row(val id: Long, val file: File, val relPath: String, val kind: String, val mime: String)

    override fun onCreate(): Boolean = true

    /**
     * Only these fourteen columns exist, so a projection, selection or sort order that names any
     * other MediaStore column (ORIENTATION, for one) makes the SQLite query throw, while the
     * platform provider has many more columns.
     */
    private fun createTable(db: SQLiteDatabase) = db.execSQL(
        "CREATE TABLE files (${MediaColumns._ID} INTEGER PRIMARY KEY, ${MediaColumns.DISPLAY_NAME} TEXT, " +
            "${MediaColumns.TITLE} TEXT, ${MediaColumns.MIME_TYPE} TEXT, ${MediaColumns.DATE_TAKEN} INTEGER, " +
            "${MediaColumns.DATE_MODIFIED} INTEGER, ${MediaColumns.DATE_ADDED} INTEGER, ${MediaColumns.SIZE} INTEGER, " +
            "${MediaColumns.WIDTH} INTEGER, ${MediaColumns.HEIGHT} INTEGER, ${MediaColumns.DURATION} INTEGER, " +
            "${MediaColumns.BUCKET_DISPLAY_NAME} TEXT, ${MediaColumns.RELATIVE_PATH} TEXT, ${MediaColumns.IS_PENDING} INTEGER)"
    )

    // ── Files and rows ──────────────────────────────────────────────────────────

    /** "images" or "video" for content://media/<volume>/images|video/media[/id], else null. */
    private fun kindOf(uri: Uri): String? {
        val s = uri.pathSegments
        return if (s.size >= 3 && s[2] == "media" && (s[1] == "images" || s[1] == "video")) s[1] else null
    }

    private fun itemId(uri: Uri): Long? = uri.pathSegments.getOrNull(3)?.toLongOrNull()

    private fun collectionUri(kind: String): Uri =
        if (kind == "video") MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    private fun relPathOf(file: File) = file.relativeTo(root).invariantSeparatorsPath

    /** Stable per file: derived from its path under the root. */
    private fun idOf(relPath: String) = CRC32().run { update(relPath.toByteArray()); value + 1 }

    private fun rows(kind: String): List<Row> = root.walkTopDown()
        .onEnter { it == root || !it.name.startsWith(".") }
        .filter { it.isFile && !it.name.startsWith(".") }
        .mapNotNull { f ->
            val mime = MIME_TYPES[f.extension.lowercase()] ?: return@mapNotNull null
            if (!mime.startsWith(if (kind == "video") "video/" else "image/")) return@mapNotNull null
            val rel = relPathOf(f)
            Row(idOf(rel), f, rel, kind, mime)
        }.toList()

    private fun rowOf(uri: Uri): Row? {
        val kind = kindOf(uri) ?: return null
        val id = itemId(uri) ?: return null
        return rows(kind).firstOrNull { it.id == id }
    }

    /** Runs [selection]/[sortOrder] over the rows of the collection in an in-memory SQLite table, copied out. */
    private fun select(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?,
                       sortOrder: String?, includePending: Boolean): Cursor = SQLiteDatabase.create(null).use { db ->
        val kind = kindOf(uri) ?: throw IllegalArgumentException("Unknown URI $uri")
        createTable(db)
        for (row in rows(kind)) db.insert("files", null, valuesOf(row))
        val where = mutableListOf<String>()
        val whereArgs = mutableListOf<String>()
        itemId(uri)?.let { where += "${MediaColumns._ID} = ?"; whereArgs += it.toString() }
        if (!includePending && itemId(uri) == null) where += "${MediaColumns.IS_PENDING} = 0"
        if (!selection.isNullOrBlank()) { where += "($selection)"; args?.let { whereArgs += it } }
        db.query("files", projection, where.joinToString(" AND ").ifEmpty { null }, whereArgs.toTypedArray(),
            null, null, sortOrder).use { c ->
            val out = MatrixCursor(c.columnNames, c.count)
            while (c.moveToNext()) {
                out.addRow(Array<Any?>(c.columnCount) { i ->
                    when (c.getType(i)) {
                        Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                        Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                        Cursor.FIELD_TYPE_NULL -> null
                        else -> c.getString(i)
                    }
                })
            }
            out
        }
    }

    private fun valuesOf(row: Row) = ContentValues().apply {
        val f = row.file
        val header = header(f, row.mime)
        put(MediaColumns._ID, row.id)
        put(MediaColumns.DISPLAY_NAME, f.name)
        put(MediaColumns.TITLE, f.nameWithoutExtension)
        put(MediaColumns.MIME_TYPE, row.mime)
        // DATE_TAKEN is the file's modification time in milliseconds. The platform provider takes
        // it from the image's EXIF capture time when there is one.
        put(MediaColumns.DATE_TAKEN, f.lastModified())
        put(MediaColumns.DATE_MODIFIED, f.lastModified() / 1000)
        put(MediaColumns.DATE_ADDED, f.lastModified() / 1000)
        put(MediaColumns.SIZE, f.length())
        put(MediaColumns.WIDTH, header[0])
        put(MediaColumns.HEIGHT, header[1])
        if (row.kind == "video") put(MediaColumns.DURATION, header[2]) else putNull(MediaColumns.DURATION)
        val parent = f.parentFile
        if (parent == null || parent == root) putNull(MediaColumns.BUCKET_DISPLAY_NAME) else put(MediaColumns.BUCKET_DISPLAY_NAME, parent.name)
        put(MediaColumns.RELATIVE_PATH, row.relPath.substringBeforeLast('/', "").let { if (it.isEmpty()) it else "$it/" })
        put(MediaColumns.IS_PENDING, if (row.relPath in pending) 1 else 0)
    }

    /** [width, height, durationMs] read from the file, cached per path, length and date. */
    private fun header(f: File, mime: String): IntArray =
        headerCache.getOrPut("${f.path}:${f.length()}:${f.lastModified()}") {
            try {
                when (mime) {
                    "image/png" -> pngSize(f)
                    "image/jpeg" -> jpegSize(f)
                    else -> if (mime.startsWith("video/")) mp4Info(f) else IntArray(3)
                }
            } catch (e: Exception) {
                IntArray(3)
            }
        }

    private fun pngSize(f: File): IntArray = RandomAccessFile(f, "r").use { r ->
        // Signature (8 bytes), IHDR length and type (8 bytes), then width and height.
        if (r.length() < 24 || r.readLong() != -0x76afb1b8f2f5e5f6L) return IntArray(3)
        r.seek(16)
        intArrayOf(r.readInt(), r.readInt(), 0)
    }

    private fun jpegSize(f: File): IntArray = RandomAccessFile(f, "r").use { r ->
        if (r.readUnsignedShort() != 0xFFD8) return IntArray(3)
        while (r.filePointer < r.length()) {
            var marker = r.readUnsignedByte()
            if (marker != 0xFF) return IntArray(3)
            while (marker == 0xFF) marker = r.readUnsignedByte()
            if (marker == 0xD9 || marker == 0xDA) break
            if (marker == 0x01 || marker in 0xD0..0xD7) continue
            val length = r.readUnsignedShort()
            // Start-of-frame markers C0..CF, except DHT (C4), JPG (C8) and DAC (CC).
            if (marker in 0xC0..0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                r.skipBytes(1) // sample precision
                val height = r.readUnsignedShort()
                val width = r.readUnsignedShort()
                return intArrayOf(width, height, 0)
            }
            r.seek(r.filePointer + length - 2)
        }
        IntArray(3)
    }

    /** Duration from moov/mvhd; width and height from the largest moov/trak/tkhd. */
    private fun mp4Info(f: File): IntArray = RandomAccessFile(f, "r").use { r ->
        val out = IntArray(3)
        fun boxes(start: Long, end: Long, visit: (String, Long, Long) -> Unit) {
            var pos = start
            while (pos + 8 <= end) {
                r.seek(pos)
                var size = r.readInt().toLong() and 0xFFFFFFFFL
                val type = ByteArray(4).also { r.readFully(it) }.toString(Charsets.ISO_8859_1)
                var header = 8L
                if (size == 1L) { size = r.readLong(); header = 16 } else if (size == 0L) size = end - pos
                if (size < header) return
                visit(type, pos + header, pos + size)
                pos += size
            }
        }
        boxes(0, r.length()) { type, s, e ->
            if (type == "moov") boxes(s, e) { t, s2, e2 ->
                if (t == "mvhd") {
                    r.seek(s2)
                    val v1 = r.readUnsignedByte() == 1
                    r.seek(s2 + if (v1) 20 else 12)
                    val timescale = r.readInt().toLong()
                    val duration = if (v1) r.readLong() else r.readInt().toLong() and 0xFFFFFFFFL
                    if (timescale > 0) out[2] = (duration * 1000 / timescale).toInt()
                }
                if (t == "trak") boxes(s2, e2) { t3, _, e3 ->
                    if (t3 == "tkhd") {
                        // The box ends with width and height as 16.16 fixed-point numbers.
                        r.seek(e3 - 8)
                        val w = r.readInt() ushr 16
                        val h = r.readInt() ushr 16
                        if (w * h > out[0] * out[1]) { out[0] = w; out[1] = h }
                    }
                }
            }
        }
        out
    }

    // ── ContentProvider ─────────────────────────────────────────────────────────

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        select(uri, projection, selection, selectionArgs, sortOrder, includePending = false).apply {
            setNotificationUri(context!!.contentResolver, uri)
        }

    override fun getType(uri: Uri): String? {
        val kind = kindOf(uri) ?: return null
        if (itemId(uri) != null) return rowOf(uri)?.mime
        return if (kind == "video") "vnd.android.cursor.dir/video" else "vnd.android.cursor.dir/image"
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = rowOf(uri) ?: throw FileNotFoundException("No media item $uri")
        val pfdMode = ParcelFileDescriptor.parseMode(mode)
        if ((pfdMode and ParcelFileDescriptor.MODE_WRITE_ONLY) == 0) {
            return ParcelFileDescriptor.open(row.file, pfdMode)
        }
        // Written content changes size and dimensions: observers are told once the file is closed.
        return ParcelFileDescriptor.open(row.file, pfdMode, Handler(Looper.getMainLooper())) { notify(row) }
    }

    /** A new, empty file at RELATIVE_PATH/DISPLAY_NAME (made unique), pending while IS_PENDING is 1. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val kind = kindOf(uri) ?: throw IllegalArgumentException("Unknown URI $uri")
        if (itemId(uri) != null) throw IllegalArgumentException("Insert into an item URI $uri")
        val defaultMime = if (kind == "video") "video/mp4" else "image/jpeg"
        var name = values?.getAsString(MediaColumns.DISPLAY_NAME) ?: "${if (kind == "video") "VID" else "IMG"}_${System.currentTimeMillis()}"
        val mime = values?.getAsString(MediaColumns.MIME_TYPE) ?: MIME_TYPES[File(name).extension.lowercase()] ?: defaultMime
        if (MIME_TYPES[File(name).extension.lowercase()] != mime) {
            name += "." + (MIME_TYPES.entries.firstOrNull { it.value == mime }?.key ?: defaultMime.substringAfter('/'))
        }
        val relDir = values?.getAsString(MediaColumns.RELATIVE_PATH) ?: if (kind == "video") "Movies/" else "Pictures/"
        val dir = File(root, relDir).apply { mkdirs() }
        var file = File(dir, name)
        var n = 1
        while (!file.createNewFile()) {
            file = File(dir, "${File(name).nameWithoutExtension} (${n++}).${File(name).extension}")
        }
        val rel = relPathOf(file)
        if (values?.getAsInteger(MediaColumns.IS_PENDING) == 1) pending += rel
        val row = Row(idOf(rel), file, rel, kind, mime)
        notify(row)
        return ContentUris.withAppendedId(uri, row.id)
    }

    /** Applies IS_PENDING to the matching items. */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        matching(uri, selection, selectionArgs).onEach { row ->
            values?.getAsInteger(MediaColumns.IS_PENDING)?.let { if (it == 1) pending += row.relPath else pending -= row.relPath }
            // Only IS_PENDING in the values takes effect. Other columns such as DISPLAY_NAME or
            // RELATIVE_PATH are ignored, and the file is neither renamed nor moved, unlike the
            // platform provider, which moves the file when these change.
            notify(row)
        }.size

    /** Removes the files of the matching items. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        matching(uri, selection, selectionArgs).filter { row ->
            row.file.delete().also { if (it) pending -= row.relPath }
        }.onEach { row -> notify(row) }.size

    /**
     * Update and delete both select their items through this with no check of which app owns them.
     * Any caller may change or remove any item here, whereas the platform provider requires
     * ownership, a permission or the user's consent.
     */
    private fun matching(uri: Uri, selection: String?, args: Array<out String>?): List<Row> {
        val ids = select(uri, arrayOf(MediaColumns._ID), selection, args, null, includePending = true).use { c ->
            buildSet { while (c.moveToNext()) add(c.getLong(0)) }
        }
        return rows(kindOf(uri)!!).filter { it.id in ids }
    }

    /** Told on the "external" item URI, under which the app's observers listen, whatever volume was named. */
    private fun notify(row: Row) =
        context!!.contentResolver.notifyChange(ContentUris.withAppendedId(collectionUri(row.kind), row.id), null)

    /** MediaStore.createDeleteRequest: a PendingIntent asking the user to delete the given items. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "create_delete_request") return super.call(method, arg, extras)
        @Suppress("DEPRECATION")
        val clip = extras?.getParcelable<ClipData>("clip_data") ?: throw IllegalArgumentException("No clip_data")
        for (i in 0 until clip.itemCount) {
            val uri = clip.getItemAt(i).uri
            if (rowOf(uri) == null) throw IllegalArgumentException("Not a media item: $uri")
        }
        val intent = Intent(ACTION_DELETE_REQUEST).apply { clipData = clip }
        val pendingIntent = PendingIntent.getActivity(context, clip.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable("result", pendingIntent) }
    }

    companion object {
        const val ACTION_DELETE_REQUEST = "com.caltarex.gallery.stubs.action.DELETE_REQUEST"

        /**
         * Only these four extensions are served. Files of any other type under the root never
         * appear in queries, while the platform provider indexes many more image and video
         * formats.
         */
        private val MIME_TYPES = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png",
            "mp4" to "video/mp4"
        )

        /** Registers the stand-in for the authority "media" over the files of [root]. */
        fun install(root: File): MediaStoreStub {
            root.mkdirs()
            return Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY).also { it.root = root }
        }
    }
}
