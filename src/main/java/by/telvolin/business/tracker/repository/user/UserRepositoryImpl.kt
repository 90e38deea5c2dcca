/*
 * Serves user data. Profile, status and logout calls go through Api and are unwrapped, while the
 * avatar upload sends its own multipart request with OkHttp. updateAvatar first handles the cases
 * that need no upload. Otherwise, on subscription, it shrinks a large image with compressImage,
 * which may overwrite the file on disk. It then posts the bytes with the stored access token and
 * reads the image uuid from the response envelope.
 */
package by.telvolin.business.tracker.repository.user

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.MimeTypeMap
import by.telvolin.business.tracker.BuildConfig
import by.telvolin.business.tracker.model.Image
import by.telvolin.business.tracker.model.PayloadUpdateUser
import by.telvolin.business.tracker.model.ResponseWrapper
import by.telvolin.business.tracker.model.Status
import by.telvolin.business.tracker.model.User
import by.telvolin.business.tracker.network.Api
import by.telvolin.business.tracker.network.exception.ApiException
import by.telvolin.business.tracker.network.unwrap
import by.telvolin.business.tracker.repository.auth.CredentialsRepository
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class UserRepositoryImpl @Inject constructor(
        val api: Api,
        private val credentialsRepository: CredentialsRepository
) : UserRepository {

    override fun getProfile(): Observable<User> = api.getProfile().map { it.unwrap() }

    override fun updateProfile(payload: PayloadUpdateUser): Observable<User> =
            api.updateProfile(payload).map { it.unwrap() }

    // The list is prefixed with a placeholder status with id 0
    override fun getStatusList(): Observable<List<Status>> =
            api.getStatusList().map {
                // A null statuses list becomes empty, so the result always holds at least the
                // placeholder.
                it.unwrap().statuses.orEmpty()
                        .toMutableList()
                        .apply { add(0, Status(0, emptyList())) }
            }

    override fun logout(): Observable<Unit> =
            api.logout().map { it.unwrap() }

    override fun updateAvatar(path: String?, user: User?): Observable<String?> {

        // These early returns skip the upload: a null path yields an empty string, an empty path
        // keeps the current avatar, and a path equal to the current avatar returns it unchanged.
        if (path == null) return Observable.just("")

        if (path.isEmpty())
            return Observable.just(user?.avatar ?: "")

        // Path is non-null here, so equality with user?.avatar implies user is non-null, which
        // lets user.avatar be read directly.
        if (path == user?.avatar) return Observable.just(user.avatar ?: "")

        // fromCallable defers the file, compression and HTTP work until subscription, and an
        // ApiException thrown inside reaches the subscriber as an error.
        return Observable.fromCallable {

            val file = File(path)

            val extension = MimeTypeMap.getFileExtensionFromUrl(file.path)
            // Falls back to image/png when the extension is missing or unknown.
            val mime = extension?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) } ?: "image/png"

            val compressedFile = compressImage(file)
            // The file is read after compressImage has possibly overwritten it, so the upload uses
            // the shrunk version as it is, without encoding it again.
            val byteArray = compressedFile.readBytes()

            val requestBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            val requestBody = requestBodyBuilder.addFormDataPart("file", file.name, RequestBody.create(mime.toMediaTypeOrNull(), byteArray)).build()

            // The request bypasses Api, so the base address comes from the tracker.url system
            // property, with a fixed fallback, and the headers are set by hand.
            val builder = Request.Builder()
                    .url((System.getProperty("tracker.url") ?: "https://service.example") + "/mobile-api/image/upload")
                    .post(requestBody)
                    .addHeader("x-app-version", BuildConfig.VERSION_NAME)
                    .addHeader("x-os-type", "android")
                    .addHeader("Content-Type", "multipart/form-data")
            // When no token is stored, the header is still sent, with an empty value.
            val token:String? = credentialsRepository.getToken()
            builder.addHeader("X-Access-Token", token ?: "")

            val request = builder.build()
            print(request.method)
            println(request.url)

            // Each upload builds a new client with 200-second read and connect timeouts.
            val okHttpClient = OkHttpClient.Builder()
                    .readTimeout(200, TimeUnit.SECONDS)
                    .connectTimeout(200, TimeUnit.SECONDS)
                    .build()

            val response = okHttpClient.newCall(request).execute()

            val gson = GsonBuilder().create()
            // Any status other than 200 becomes an ApiException with code 55, whose message ends
            // with the raw response body.
            if (response.code != 200)
                throw ApiException(
                        code = 55,
                        title = "Ошибка",
                        message = "Не удалось загрузить аватар: неизвестная ошибка\n" + response.body?.string()
                )

            val wrapper = gson.fromJson(response.body?.string(), ResponseWrapper::class.java)


            // An errorCode of 0 means success: data is rendered to a string and parsed as Image,
            // and its uuid is emitted. Any other code is thrown with the server's translated title
            // and message.
            if (wrapper.errorCode == 0) {
                return@fromCallable gson
                        .fromJson("${wrapper.data}", Image::class.java)
                        ?.uuid
            } else {
                throw ApiException(
                        code = wrapper.errorCode,
                        title = wrapper.translation.title,
                        message = wrapper.translation.message
                )
            }
        }
    }

    // Re-encodes images over 1 MB as JPEG with decreasing quality and overwrites the file
    private fun compressImage(file: File): File {
        // Quality starts at 105 because each pass subtracts 5 before encoding, so the first
        // attempt uses 100.
        var quality = 105
        val maxImageBytes = 1048576
        if (file.length() > maxImageBytes) {
            print("prev image size: ")
            println(file.length())
            var bmpPicByteArray: ByteArray
            ByteArrayOutputStream().use { baos ->
                var realImageSize = maxImageBytes;
                // realImageSize starts at the limit, so the loop runs at least once. It stops when
                // the JPEG fits under 1048576 bytes or quality reaches 5, which allows at most 20
                // passes (100, 95, …, 5).
                while (realImageSize >= maxImageBytes && quality > 5) {
                    baos.flush()
                    @Suppress("BlockingMethodInNonBlockingContext")
                    baos.reset()
                    quality -= 5
                    // The file is not overwritten until after the loop, so each pass decodes the
                    // original image, not the previous JPEG.
                    val bmp: Bitmap = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options())
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                    bmpPicByteArray = baos.toByteArray()
                    realImageSize = bmpPicByteArray.size
                }
                // The last encoding is written even if it is still over the limit at quality 5.
                FileOutputStream(file).use { fos ->
                    fos.write(baos.toByteArray())
                }
            }
        }
        print("current image size: ")
        println(file.length())
        return file
    }
}
