/*
 * Wraps a backup server's HTTP API in suspend functions that switch to Dispatchers.IO, make
 * blocking OkHttp calls on one shared client and return every outcome as an ApiResult instead of
 * throwing. Each call reads its Authorization value when it runs and builds its URL from the
 * trimmed base URL. Session calls try a versioned path first and send the same body to an older
 * path only on HTTP 404. A chunked upload runs startUpload, then uploadChunk per index, optionally
 * getUploadStatus, then finishUpload with the returned upload id. HTTP failures keep their code
 * and are retryable from 500 up; IOExceptions give code -1, retryable; other exceptions give code
 * -1, not retryable.
 */
package com.caltarex.gallery.data.backup.api

import com.caltarex.gallery.data.backup.auth.AuthProvider
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.source
import org.json.JSONArray
import org.json.JSONObject

/**
 * OkHttp-based client for the backup server.
 * Uses multipart POST. Includes auth headers and retry-friendly design.
 * Configured for high concurrency (1024 requests, 256 per host).
 */
class BackupApiClient(
    private val authProvider: AuthProvider,
    private val baseUrl: String = "http://203.0.113.10" // Default fallback
) {
    /**
     * One client is built per BackupApiClient and shared by every endpoint, so its limits and
     * timeouts apply to all calls alike. The pool keeps up to 256 idle connections, each closed
     * after 15 idle minutes. The 120-second read and write timeouts leave room for large multipart
     * bodies and slow replies. With retryOnConnectionFailure enabled, OkHttp may resend a request
     * after certain connection failures before any catch block below sees an error.
     */
    private val client = okhttp3.OkHttpClient.Builder()
        .dispatcher(okhttp3.Dispatcher().apply {
            // These dispatcher limits govern queued asynchronous calls: at most 1024 in flight
            // overall and 256 to any single host.
            maxRequests = 1024
            maxRequestsPerHost = 256
        })
        .connectionPool(okhttp3.ConnectionPool(256, 15, java.util.concurrent.TimeUnit.MINUTES))
        .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(120, java.util.concurrent.TimeUnit.SECONDS)
        .writeTimeout(120, java.util.concurrent.TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Both literals are well-formed, so these parse to real media types. JSON bodies carry charset
     * utf-8.
     */
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
    /**
     * Used for chunk parts, and as the fallback part type when a caller's MIME string does not
     * parse.
     */
    private val OCTET_STREAM = "application/octet-stream".toMediaTypeOrNull()

    companion object {
        // Within this class it is the chunk size assumed when a start reply lacks chunk_size: 10 ×
        // 1024 × 1024 = 10,485,760 bytes.
        const val CHUNK_SIZE_BYTES = 10L * 1024 * 1024 // 10 MB default
    }

    private fun cleanBaseUrl() = if (baseUrl.endsWith("/")) baseUrl.dropLast(1) else baseUrl

    // ── Health Check ──────────────────────────────────────────────────────────

    suspend fun checkHealth(): Boolean = withContext(Dispatchers.IO) {
        // Any failure counts as unhealthy, whether the host is unreachable or the URL cannot be
        // parsed by Request.Builder. No auth header is sent.
        try {
            val request = Request.Builder()
                .url("${cleanBaseUrl()}/health")
                .get()
                .build()
            // use closes the response even though only the status is read, which returns the
            // connection to the pool. Any 2xx status counts as healthy.
            client.newCall(request).execute().use { response ->
                response.isSuccessful
            }
        } catch (e: Exception) {
            false
        }
    }

    // ── Upload Session ────────────────────────────────────────────────────────

    /**
     * POST /api/v1/uploads/start
     * Creates a new upload session and returns session metadata.
     */
    suspend fun startUpload(
        filename: String,
        size: Long,
        mimeType: String,
        sha256: String? = null
    ): ApiResult<StartUploadResponse> = withContext(Dispatchers.IO) {
        // Both values are read once per call, so the primary and fallback attempts carry the same
        // header and device id.
        val authHeader = authProvider.getAuthHeader()
        val deviceId = authProvider.getDeviceId()

        val bodyJson = JSONObject().apply {
            put("filename", filename)
            put("size", size)
            put("mime_type", mimeType)
            put("device_id", deviceId)
            // The hash is added only when it is non-blank, so null and "" both leave the key out
            // of the body.
            if (!sha256.isNullOrBlank()) {
                put("sha256", sha256)
            }
        }

        // A String-backed body can be written more than once, which lets the identical body be
        // posted again to the fallback URL.
        val requestBody = bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE)

        val primaryUrl = "${cleanBaseUrl()}/api/v1/uploads/start"
        val fallbackUrl = "${cleanBaseUrl()}/api/upload/start"

        val primaryResponse = executeStartRequest(primaryUrl, requestBody, authHeader)
        // Only an HTTP 404 triggers the fallback. A network error (code -1), a 5xx or any other
        // status is returned as is, and the fallback's own result, success or failure, is final.
        if (primaryResponse is ApiResult.Error && primaryResponse.code == 404) {
            executeStartRequest(fallbackUrl, requestBody, authHeader)
        } else {
            primaryResponse
        }
    }

    /**
     * Runs one blocking POST. It relies on the public suspend wrapper having already moved
     * execution to Dispatchers.IO.
     */
    private fun executeStartRequest(
        url: String,
        requestBody: okhttp3.RequestBody,
        authHeader: String?
    ): ApiResult<StartUploadResponse> {
        // Every exception, including one from building the request with a bad URL, is turned into
        // an ApiResult.Error here. None reaches the caller.
        return try {
            val reqBuilder = Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
            // A null or blank header sends the request with no Authorization header at all, not
            // with an empty one.
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            // Reading the body into a String inside use consumes and closes it. A missing body
            // reads as "".
            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    // A 2xx reply whose body is empty or not JSON makes JSONObject throw. That
                    // falls to the generic catch and yields code -1, not retryable.
                    val json = JSONObject(respStr)
                    // Missing fields fall back in turn: upload_id is replaced by id when empty,
                    // chunk_size by CHUNK_SIZE_BYTES, total_chunks by 1, status by "UPLOADING",
                    // and uploaded_chunks by an empty list. For example, {"id":"u7"} gives
                    // uploadId "u7", chunkSize 10485760 and totalChunks 1.
                    ApiResult.Success(
                        StartUploadResponse(
                            uploadId = json.optString("upload_id").takeIf { it.isNotEmpty() } ?: json.optString("id"),
                            chunkSize = json.optLong("chunk_size", CHUNK_SIZE_BYTES),
                            totalChunks = json.optInt("total_chunks", 1),
                            uploadedChunks = jsonArrayToIntList(json.optJSONArray("uploaded_chunks")),
                            status = json.optString("status", "UPLOADING")
                        )
                    )
                } else {
                    // The real status is kept so callers can tell failures apart. Statuses from
                    // 500 up are retryable and lower ones are final; for example, 503 gives
                    // retryable true and 429 gives false.
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            // IOException covers timeouts, refused connections and broken streams. The -1 code
            // keeps these apart from real HTTP statuses, so the 404 fallback check never fires for
            // them.
            ApiResult.Error(code = -1, message = "Network error: ${e.message}", retryable = true)
        } catch (e: Exception) {
            // Anything else, such as JSONException from a malformed 2xx body, is treated as final
            // rather than retryable.
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    // ── Direct Upload ─────────────────────────────────────────────────────────

    /**
     * POST /api/v1/uploads/direct
     * Uploads a file directly via multipart without chunking.
     */
    suspend fun uploadDirect(
        filename: String,
        mimeType: String,
        fileData: ByteArray,
        fileLength: Int
    ): ApiResult<FinishUploadResponse> = withContext(Dispatchers.IO) {
        // Only the auth header is read here. No device_id is sent, unlike in startUpload.
        val authHeader = authProvider.getAuthHeader()
        
        // The whole file goes as one form: plain fields filename and mime_type, then a part named
        // "file" holding the first fileLength bytes of fileData. fileLength must lie within
        // 0..fileData.size. This body is built before the try, so an out-of-range length throws to
        // the caller instead of becoming an ApiResult.
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("filename", filename)
            .addFormDataPart("mime_type", mimeType)
            .addFormDataPart(
                "file",
                filename,
                fileData.toRequestBody(mimeType.toMediaTypeOrNull() ?: OCTET_STREAM, 0, fileLength)
            )
            .build()

        // This endpoint has no fallback path, so a 404 reaches the caller as an ordinary
        // non-retryable error.
        val url = "${cleanBaseUrl()}/api/v1/uploads/direct"
        
        // The try block is the value of withContext, so each branch below is the function's
        // result.
        try {
            val reqBuilder = Request.Builder()
                .url(url)
                .post(multipartBody)
                .addHeader("Accept", "application/json")
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                // Any 2xx reply is parsed as JSON. A missing status becomes "COMPLETED", while
                // remote_path and sha256 become empty strings, not null.
                if (response.isSuccessful || response.code == 201) {
                    val json = JSONObject(respStr)
                    ApiResult.Success(
                        FinishUploadResponse(
                            status = json.optString("status", "COMPLETED"),
                            remotePath = json.optString("remote_path"),
                            sha256 = json.optString("sha256")
                        )
                    )
                } else {
                    // Uses the same status-to-retryable rule as every other endpoint: 500 and
                    // above is retryable.
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            // The message names the operation, so logs can tell this failure from the streamed
            // variant's.
            ApiResult.Error(code = -1, message = "Network error during direct upload: ${e.message}", retryable = true)
        } catch (e: Exception) {
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    /**
     * POST /api/v1/uploads/direct
     * Uploads files directly via streaming multipart from URI.
     */
    suspend fun uploadDirectStream(
        context: android.content.Context,
        uri: android.net.Uri,
        filename: String,
        mimeType: String,
        fileLength: Long
    ): ApiResult<FinishUploadResponse> = withContext(Dispatchers.IO) {
        // The header is read before the body is built, and the same value applies however many
        // times OkHttp writes the body.
        val authHeader = authProvider.getAuthHeader()

        // An unparseable MIME string falls back to application/octet-stream for the file part,
        // while the raw string is still sent in the mime_type field.
        val mediaType = mimeType.toMediaTypeOrNull() ?: OCTET_STREAM
        // Streams the content from the content resolver instead of loading it into memory
        val streamBody = object : RequestBody() {
            // The part's Content-Type header comes from this value inside the multipart body.
            override fun contentType() = mediaType
            // The declared length lets the multipart body compute its total size up front, so it
            // must equal the number of bytes the URI actually delivers.
            override fun contentLength() = fileLength
            // A fresh stream is opened from the resolver every time OkHttp writes the body, so a
            // resend starts again from the first byte. If the resolver returns null, no bytes are
            // written.
            override fun writeTo(sink: BufferedSink) {
                // Both the InputStream and its okio Source are closed after writeAll drains them
                // into the request sink.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    inputStream.source().use { source -> sink.writeAll(source) }
                }
            }
        }

        // The form fields match uploadDirect, so the server receives the same request shape from
        // either method.
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("filename", filename)
            .addFormDataPart("mime_type", mimeType)
            .addFormDataPart("file", filename, streamBody)
            .build()

        // This uses the same direct endpoint as uploadDirect, with no 404 fallback.
        val url = "${cleanBaseUrl()}/api/v1/uploads/direct"
        
        try {
            val reqBuilder = Request.Builder()
                .url(url)
                .post(multipartBody)
                .addHeader("Accept", "application/json")
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            // The URI is read here, during execute, so resolver failures surface inside this try.
            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                // Success parsing and its defaults are the same as in uploadDirect.
                if (response.isSuccessful || response.code == 201) {
                    val json = JSONObject(respStr)
                    ApiResult.Success(
                        FinishUploadResponse(
                            status = json.optString("status", "COMPLETED"),
                            remotePath = json.optString("remote_path"),
                            sha256 = json.optString("sha256")
                        )
                    )
                } else {
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            // FileNotFoundException from the resolver is an IOException, so an unreadable URI is
            // reported here as retryable.
            ApiResult.Error(code = -1, message = "Network error during direct upload stream: ${e.message}", retryable = true)
        } catch (e: Exception) {
            // Other throwables raised while writing the body, such as SecurityException from the
            // resolver, land here as non-retryable.
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    // ── Chunk Upload ─────────────────────────────────────────────────────────

    /**
     * POST /api/v1/uploads/{uploadId}/chunks/{chunkIndex}
     * Uploads a single chunk as multipart with fields: upload_id, chunk_index, total_chunks.
     */
    suspend fun uploadChunk(
        uploadId: String,
        chunkIndex: Int,
        totalChunks: Int,
        chunkData: ByteArray,
        chunkLength: Int
    ): ApiResult<ChunkUploadResponse> = withContext(Dispatchers.IO) {
        // The header is fetched once and reused if the request goes to the fallback URL.
        val authHeader = authProvider.getAuthHeader()
        
        // The chunk position is sent both as form fields and, below, in the URL. The file part is
        // named after the index, so index 3 becomes "chunk_3.bin". It carries only the first
        // chunkLength bytes of chunkData, so chunkLength must lie within 0..chunkData.size.
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("upload_id", uploadId)
            .addFormDataPart("chunk_index", chunkIndex.toString())
            .addFormDataPart("total_chunks", totalChunks.toString())
            .addFormDataPart(
                "file",
                "chunk_$chunkIndex.bin",
                chunkData.toRequestBody(OCTET_STREAM, 0, chunkLength)
            )
            .build()

        // The ids are interpolated as given, into the path for the primary URL and into the query
        // for the fallback. For example, id "u7" with index 3 gives /api/v1/uploads/u7/chunks/3 or
        // /api/upload/chunk?upload_id=u7&chunk_index=3.
        val primaryUrl = "${cleanBaseUrl()}/api/v1/uploads/$uploadId/chunks/$chunkIndex"
        val fallbackUrl = "${cleanBaseUrl()}/api/upload/chunk?upload_id=$uploadId&chunk_index=$chunkIndex"

        // On a 404 the same multipart body, backed by the caller's array, is sent again, so
        // chunkData must stay unchanged until this call returns.
        val primaryResponse = executeChunkRequest(primaryUrl, multipartBody, authHeader, chunkIndex)
        if (primaryResponse is ApiResult.Error && primaryResponse.code == 404) {
            executeChunkRequest(fallbackUrl, multipartBody, authHeader, chunkIndex)
        } else {
            primaryResponse
        }
    }

    /**
     * No Content-Type header is set here. OkHttp takes it from the multipart body, which includes
     * the boundary string.
     */
    private fun executeChunkRequest(
        url: String,
        requestBody: okhttp3.RequestBody,
        authHeader: String?,
        chunkIndex: Int
    ): ApiResult<ChunkUploadResponse> {
        return try {
            val reqBuilder = Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Accept", "application/json")
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    // Unlike the other handlers, this one accepts a 2xx with a blank body. It then
                    // yields an empty uploadedChunks list and status "OK". chunkIndex is echoed
                    // from the argument, not read from the reply.
                    val json = if (respStr.isNotBlank()) JSONObject(respStr) else JSONObject()
                    ApiResult.Success(
                        ChunkUploadResponse(
                            chunkIndex = chunkIndex,
                            uploadedChunks = jsonArrayToIntList(json.optJSONArray("uploaded_chunks")),
                            status = json.optString("status", "OK")
                        )
                    )
                } else {
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            // Like the other network errors, this keeps code -1 and so never triggers the 404
            // fallback.
            ApiResult.Error(code = -1, message = "Network error during chunk upload: ${e.message}", retryable = true)
        } catch (e: Exception) {
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    // ── Get Status ───────────────────────────────────────────────────────────

    /**
     * GET /api/v1/uploads/{uploadId}
     */
    suspend fun getUploadStatus(uploadId: String): ApiResult<UploadStatusResponse> = withContext(Dispatchers.IO) {
        // Status is a plain GET with no body, so the header is the only per-user input.
        val authHeader = authProvider.getAuthHeader()
        val primaryUrl = "${cleanBaseUrl()}/api/v1/uploads/$uploadId"
        // The fallback moves the id from the path into the upload_id query parameter.
        val fallbackUrl = "${cleanBaseUrl()}/api/upload/status?upload_id=$uploadId"

        val primaryResponse = executeStatusRequest(primaryUrl, authHeader)
        // As with the other session calls, only a 404 from the primary path leads to the older
        // path.
        if (primaryResponse is ApiResult.Error && primaryResponse.code == 404) {
            executeStatusRequest(fallbackUrl, authHeader)
        } else {
            primaryResponse
        }
    }

    /**
     * Same shape as the other execute helpers but without a request body or Content-Type header.
     */
    private fun executeStatusRequest(
        url: String,
        authHeader: String?
    ): ApiResult<UploadStatusResponse> {
        return try {
            val reqBuilder = Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "application/json")
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    // upload_id is read with no fallback to id, so a reply without it yields "".
                    // received_bytes defaults to 0 and total_chunks to 1.
                    val json = JSONObject(respStr)
                    ApiResult.Success(
                        UploadStatusResponse(
                            uploadId = json.optString("upload_id"),
                            status = json.optString("status", "UPLOADING"),
                            uploadedChunks = jsonArrayToIntList(json.optJSONArray("uploaded_chunks")),
                            totalChunks = json.optInt("total_chunks", 1),
                            receivedBytes = json.optLong("received_bytes", 0L)
                        )
                    )
                } else {
                    // A non-2xx answer from the fallback path is returned unchanged, including a
                    // second 404.
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            ApiResult.Error(code = -1, message = "Network error: ${e.message}", retryable = true)
        } catch (e: Exception) {
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    // ── Finish ────────────────────────────────────────────────────────────────

    /**
     * POST /api/v1/uploads/{uploadId}/finish
     */
    suspend fun finishUpload(
        uploadId: String,
        sha256: String
    ): ApiResult<FinishUploadResponse> = withContext(Dispatchers.IO) {
        // The hash is required here, unlike in startUpload, and is always placed in the body.
        val authHeader = authProvider.getAuthHeader()
        val bodyJson = JSONObject().apply {
            // The id appears in both the body and the URL, so either server path can read it.
            put("upload_id", uploadId)
            put("sha256", sha256)
        }
        val requestBody = bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE)

        val primaryUrl = "${cleanBaseUrl()}/api/v1/uploads/$uploadId/finish"
        // The fallback keeps the JSON body and adds the id as a query parameter.
        val fallbackUrl = "${cleanBaseUrl()}/api/upload/finish?upload_id=$uploadId"

        // The same String body is reused on a 404, which works because it can be written again.
        val primaryResponse = executeFinishRequest(primaryUrl, requestBody, authHeader)
        if (primaryResponse is ApiResult.Error && primaryResponse.code == 404) {
            executeFinishRequest(fallbackUrl, requestBody, authHeader)
        } else {
            primaryResponse
        }
    }

    private fun executeFinishRequest(
        url: String,
        requestBody: okhttp3.RequestBody,
        authHeader: String?
    ): ApiResult<FinishUploadResponse> {
        return try {
            val reqBuilder = Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    // A 2xx with an empty or non-JSON body ends in the generic catch, giving code
                    // -1 and not retryable.
                    val json = JSONObject(respStr)
                    ApiResult.Success(
                        FinishUploadResponse(
                            status = json.optString("status", "COMPLETED"),
                            remotePath = json.optString("remote_path"),
                            sha256 = json.optString("sha256")
                        )
                    )
                } else {
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            // The message names the finish step, since it follows all chunks and may be retried on
            // its own.
            ApiResult.Error(code = -1, message = "Network error during upload finish: ${e.message}", retryable = true)
        } catch (e: Exception) {
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    // ── User Registration ─────────────────────────────────────────────────────

    /**
     * POST /api/v1/users/register
     */
    suspend fun registerUser(name: String, masterApiKey: String? = null): ApiResult<UserRegistrationResponse> = withContext(Dispatchers.IO) {
        // A non-null masterApiKey is sent verbatim as the Authorization value instead of the
        // provider's header. A blank key is still non-null, so it replaces the provider's header,
        // and then the blank check drops the header entirely.
        val authHeader = masterApiKey ?: authProvider.getAuthHeader()

        val bodyJson = JSONObject().apply {
            // Only the name is sent. The server's reply supplies the id.
            put("name", name)
        }
        val requestBody = bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE)

        val primaryUrl = "${cleanBaseUrl()}/api/v1/users/register"
        val fallbackUrl = "${cleanBaseUrl()}/api/users/register"

        // The 404 fallback uses the unversioned /api/users/register path with the same body and
        // header.
        val primaryResponse = executeRegisterRequest(primaryUrl, requestBody, authHeader)
        if (primaryResponse is ApiResult.Error && primaryResponse.code == 404) {
            executeRegisterRequest(fallbackUrl, requestBody, authHeader)
        } else {
            primaryResponse
        }
    }

    private fun executeRegisterRequest(
        url: String,
        requestBody: okhttp3.RequestBody,
        authHeader: String?
    ): ApiResult<UserRegistrationResponse> {
        return try {
            val reqBuilder = Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    val json = JSONObject(respStr)
                    // The reply may nest user data under "user". When that object is present, its
                    // uuid and name are used even if empty; the top-level id and name are read
                    // only when "user" is absent. For example, {"user":{"uuid":"a1","name":"N"}}
                    // gives id "a1".
                    val userObj = json.optJSONObject("user")

                    ApiResult.Success(
                        UserRegistrationResponse(
                            id = userObj?.optString("uuid") ?: json.optString("id"),
                            name = userObj?.optString("name") ?: json.optString("name"),
                            status = json.optString("status", "ACTIVE")
                        )
                    )
                } else {
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            // The message names registration, to set it apart from the upload failures.
            ApiResult.Error(code = -1, message = "Network error during user registration: ${e.message}", retryable = true)
        } catch (e: Exception) {
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    // ── Device Registration ───────────────────────────────────────────────────

    /**
     * POST /api/v1/devices/register
     * Registers the physical device associated with a user uuid.
     */
    suspend fun registerDevice(
        userId: String,
        deviceName: String,
        platform: String = "android",
        appVersion: String = "1.0.0",
        masterApiKey: String? = null
    ): ApiResult<DeviceRegistrationResponse> = withContext(Dispatchers.IO) {
        // The same masterApiKey rule as in registerUser applies: a non-null value, even a blank
        // one, replaces the provider's header.
        val authHeader = masterApiKey ?: authProvider.getAuthHeader()

        // Unless the caller overrides them, the platform is "android" and the version "1.0.0".
        val bodyJson = JSONObject().apply {
            put("user_id", userId)
            put("device_name", deviceName)
            put("device_platform", platform)
            put("app_version", appVersion)
        }
        val requestBody = bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE)

        val primaryUrl = "${cleanBaseUrl()}/api/v1/devices/register"
        // The fallback drops only the /v1 segment and keeps the body.
        val fallbackUrl = "${cleanBaseUrl()}/api/devices/register"

        // Device registration follows the same single 404 retry as user registration.
        val primaryResponse = executeDeviceRegisterRequest(primaryUrl, requestBody, authHeader)
        if (primaryResponse is ApiResult.Error && primaryResponse.code == 404) {
            executeDeviceRegisterRequest(fallbackUrl, requestBody, authHeader)
        } else {
            primaryResponse
        }
    }

    /**
     * Success parsing reads device fields mostly from the top level of the reply.
     */
    private fun executeDeviceRegisterRequest(
        url: String,
        requestBody: okhttp3.RequestBody,
        authHeader: String?
    ): ApiResult<DeviceRegistrationResponse> {
        return try {
            val reqBuilder = Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    val json = JSONObject(respStr)
                    ApiResult.Success(
                        DeviceRegistrationResponse(
                            id = json.optString("device_id").ifEmpty {
                                // The id is taken from top-level device_id, or, when that is
                                // missing or "", from device.device_id, or else "".
                                json.optJSONObject("device")?.optString("device_id") ?: ""
                            },
                            userId = json.optString("user_id"),
                            deviceName = json.optString("device_name"),
                            platform = json.optString("platform"),
                            appVersion = json.optString("app_version"),
                            status = json.optString("status"),
                            deviceToken = json.optString("device_token")
                        )
                    )
                } else {
                    // Error replies pass through extractErrorMessage like every other endpoint.
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            ApiResult.Error(code = -1, message = "Network error during device registration: ${e.message}", retryable = true)
        } catch (e: Exception) {
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    // ── Get Cloud Media List ──────────────────────────────────────────────────

    suspend fun getCloudMediaList(
        limit: Int = 100,
        offset: Int = 0
    ): ApiResult<CloudMediaListResponse> = withContext(Dispatchers.IO) {
        // limit and offset are sent as given, without range checks, and there is no fallback path
        // for listing.
        val authHeader = authProvider.getAuthHeader()
        // Both values go in the query string, so a page such as limit 100, offset 200 asks for
        // items 200 to 299.
        val url = "${cleanBaseUrl()}/api/v1/media?limit=$limit&offset=$offset"

        try {
            val reqBuilder = Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "application/json")
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    val json = JSONObject(respStr)
                    val userId = json.optString("user_id")
                    // total defaults to 0 when missing.
                    val total = json.optInt("total", 0)
                    // The echoed limit and offset fall back to the values this call requested when
                    // the reply omits them.
                    val limVal = json.optInt("limit", limit)
                    val offVal = json.optInt("offset", offset)

                    // A missing items array yields an empty list, not an error.
                    val itemsArray = json.optJSONArray("items")
                    val itemsList = mutableListOf<CloudMediaItemResponse>()
                    if (itemsArray != null) {
                        for (i in 0 until itemsArray.length()) {
                            // getJSONObject throws for an element that is not an object. That
                            // aborts the whole page with code -1, not retryable.
                            val itemObj = itemsArray.getJSONObject(i)
                            // Empty optional strings become null, mime_type defaults to
                            // application/octet-stream, and a missing size becomes 0.
                            itemsList.add(
                                CloudMediaItemResponse(
                                    id = itemObj.optString("id"),
                                    filename = itemObj.optString("filename"),
                                    mimeType = itemObj.optString("mime_type", "application/octet-stream"),
                                    size = itemObj.optLong("size", 0L),
                                    sha256 = itemObj.optString("sha256").takeIf { it.isNotEmpty() },
                                    createdAt = itemObj.optString("created_at").takeIf { it.isNotEmpty() },
                                    remotePath = itemObj.optString("remote_path").takeIf { it.isNotEmpty() }
                                )
                            )
                        }
                    }

                    // The list is built in reply order, so the position of each item matches the
                    // server's array.
                    ApiResult.Success(
                        CloudMediaListResponse(
                            userId = userId,
                            total = total,
                            limit = limVal,
                            offset = offVal,
                            items = itemsList
                        )
                    )
                } else {
                    // A failed page returns no partial items, only the error.
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            // The message names the listing call, so it can be told apart from download errors.
            ApiResult.Error(code = -1, message = "Network error fetching cloud media list: ${e.message}", retryable = true)
        } catch (e: Exception) {
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    // ── Download Cloud Media File Stream ──────────────────────────────────────

    suspend fun downloadMediaFileStream(
        mediaId: String,
        onChunkReceived: (ByteArray, Int) -> Unit
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        // The media id is placed in the path as given.
        val authHeader = authProvider.getAuthHeader()
        val url = "${cleanBaseUrl()}/api/v1/media/$mediaId/download"

        try {
            // No Accept header is set, because the reply is raw file bytes.
            val reqBuilder = Request.Builder()
                .url(url)
                .get()
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            // The response stays open for the whole read loop and is closed by use when the loop
            // ends or throws.
            client.newCall(reqBuilder.build()).execute().use { response ->
                if (response.isSuccessful) {
                    // return@withContext exits the entire function from inside use, which still
                    // closes the response.
                    val responseBody = response.body ?: return@withContext ApiResult.Error(
                        code = -1,
                        message = "Empty response body",
                        retryable = false
                    )
                    val inputStream = responseBody.byteStream()
                    // One 64 KiB buffer is reused for every read, so the callback must consume or
                    // copy the first n bytes before returning. For example, a 150,000-byte file
                    // may arrive as reads of 65,536, 65,536 and 18,928 bytes, though a single read
                    // can return less.
                    val buffer = ByteArray(64 * 1024)
                    var bytesRead: Int
                    // read returns -1 at end of stream, and the callback is never invoked with a
                    // zero count.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        if (bytesRead > 0) {
                            // The callback runs on the IO thread. If it throws an IOException, the
                            // download is reported as a retryable network error; any other
                            // exception is reported as non-retryable. Bytes already delivered are
                            // not taken back.
                            onChunkReceived(buffer, bytesRead)
                        }
                    }
                    // Success is reported only after the stream reaches its end.
                    ApiResult.Success(Unit)
                } else {
                    // The error body is read only on failure, since the success path consumes the
                    // stream itself.
                    val respStr = response.body?.string() ?: ""
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            ApiResult.Error(code = -1, message = "Network error downloading file: ${e.message}", retryable = true)
        } catch (e: Exception) {
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    // ── Pending Commands / Job Sync ──────────────────────────────────────────

    suspend fun checkPendingBackupCommands(): ApiResult<PendingBackupCommandResponse> = withContext(Dispatchers.IO) {
        val authHeader = authProvider.getAuthHeader()
        // Commands are polled per device, and the auth header alone identifies which device is
        // asking.
        val url = "${cleanBaseUrl()}/api/v1/devices/commands"

        try {
            val reqBuilder = Request.Builder()
                .url(url)
                .get()
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    val json = JSONObject(respStr)
                    // A reply without these keys gives pendingBackup false and action "START".
                    val pendingBackup = json.optBoolean("pending_backup", false)
                    val action = json.optString("action", "START")
                    // A missing job, or one that is not an object, leaves job null.
                    val jobJson = json.optJSONObject("job")
                    
                    val jobInfo = jobJson?.let {
                        BackupJobInfo(
                            jobId = it.optString("id", it.optString("job_id")),
                            userId = it.optString("user_id"),
                            deviceId = it.takeIf { !it.isNull("device_id") }?.optString("device_id"),
                            status = it.optString("status"),
                            totalFiles = it.optInt("total_files", 0),
                            completedFiles = it.optInt("completed_files", 0),
                            failedFiles = it.optInt("failed_files", 0),
                            currentFile = it.takeIf { !it.isNull("current_file") }?.optString("current_file"),
                            errorMessage = it.takeIf { !it.isNull("error_message") }?.optString("error_message")
                        )
                    }

                    // pendingBackup and job are independent, so a caller may see true with a null
                    // job or false with one present.
                    ApiResult.Success(
                        PendingBackupCommandResponse(
                            pendingBackup = pendingBackup,
                            job = jobInfo,
                            action = action
                        )
                    )
                } else {
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            ApiResult.Error(code = -1, message = "Network error checking device commands: ${e.message}", retryable = true)
        } catch (e: Exception) {
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    /**
     * Reports job progress in one POST. Counters that are not passed are sent as 0, so every
     * report carries the full set of fields.
     */
    suspend fun updateBackupJobStatus(
        jobId: String,
        status: String,
        completedFiles: Int = 0,
        failedFiles: Int = 0,
        totalFiles: Int = 0,
        totalBytes: Long = 0L,
        uploadedBytes: Long = 0L,
        currentChunk: Int = 0,
        totalChunks: Int = 0,
        currentMbps: Double = 0.0,
        avgMbps: Double = 0.0,
        retryCount: Int = 0,
        currentFile: String? = null,
        errorMessage: String? = null
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        val authHeader = authProvider.getAuthHeader()
        // jobId goes into the path as given, and there is no fallback path.
        val url = "${cleanBaseUrl()}/api/v1/devices/commands/$jobId/status"

        try {
            // The body is built inside the try. Because JSONObject.put throws JSONException for
            // NaN or infinite doubles, a bad Mbps value becomes a non-retryable error instead of
            // escaping.
            val bodyJson = JSONObject().apply {
                put("status", status)
                put("completed_files", completedFiles)
                put("failed_files", failedFiles)
                put("total_files", totalFiles)
                put("total_bytes", totalBytes)
                put("uploaded_bytes", uploadedBytes)
                put("current_chunk", currentChunk)
                put("total_chunks", totalChunks)
                put("current_mbps", currentMbps)
                put("avg_mbps", avgMbps)
                put("retry_count", retryCount)
                // Null text fields are left out of the body rather than sent as JSON null.
                if (currentFile != null) put("current_file", currentFile)
                if (errorMessage != null) put("error_message", errorMessage)
            }
            val requestBody = bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE)

            // No Content-Type header is added. OkHttp takes it from the body's JSON media type.
            val reqBuilder = Request.Builder()
                .url(url)
                .post(requestBody)
            if (!authHeader.isNullOrBlank()) reqBuilder.addHeader("Authorization", authHeader)

            client.newCall(reqBuilder.build()).execute().use { response ->
                val respStr = response.body?.string() ?: ""
                // The success body is read but ignored. Any 2xx counts as accepted.
                if (response.isSuccessful) {
                    ApiResult.Success(Unit)
                } else {
                    ApiResult.Error(
                        code = response.code,
                        message = extractErrorMessage(respStr, response.code),
                        retryable = response.code >= 500
                    )
                }
            }
        } catch (e: IOException) {
            ApiResult.Error(code = -1, message = "Network error updating job status: ${e.message}", retryable = true)
        } catch (e: Exception) {
            ApiResult.Error(code = -1, message = "Unexpected error: ${e.message}", retryable = false)
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun jsonArrayToIntList(jsonArray: JSONArray?): List<Int> {
        // A null array yields an empty list. getInt throws for an element that cannot be read as a
        // number, and the caller's catch turns that into a non-retryable code -1 error.
        if (jsonArray == null) return emptyList()
        val list = mutableListOf<Int>()
        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray.getInt(i))
        }
        return list
    }

    /**
     * The message prefers "error", then "message", then "HTTP <code>". For example,
     * {"error":"","message":"quota"} gives "quota", a blank body gives "HTTP 404", and a non-JSON
     * body such as an HTML page fails to parse and gives "HTTP 502".
     */
    private fun extractErrorMessage(bodyStr: String, statusCode: Int): String {
        return try {
            if (bodyStr.isNotBlank()) {
                val obj = JSONObject(bodyStr)
                obj.optString("error").ifEmpty {
                    obj.optString("message", "HTTP $statusCode")
                }
            } else "HTTP $statusCode"
        } catch (e: Exception) {
            "HTTP $statusCode"
        }
    }
}
