/*
 * Fills an ImageView with an avatar for a user or employee: first a generated letter, then a
 * server image when the model has an avatar path. One AvatarGenerator bitmap is reused across
 * updates, and Glide requests go through a manager tied to the view's lifecycle.
 */
package by.telvolin.business.tracker.ui.util

import android.widget.ImageView
import androidx.annotation.ColorInt
import by.telvolin.business.tracker.BuildConfig
import by.telvolin.business.tracker.model.Employee
import by.telvolin.business.tracker.model.User
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class AvatarHelper(private val imageView: ImageView, @ColorInt private val color: Int, private val token: String?) {
    private val generator = AvatarGenerator()
    private val glide: RequestManager

    init {
        glide = Glide.with(imageView)
    }

    fun update(user: User?) {
        // Shows the letter avatar at once; a loaded image replaces it. An empty name gives no letter.
        imageView.setImageBitmap(generator.update(user?.name?.firstOrNull(), color).bitmap)
        loadUrl(user?.avatar)
    }

    fun update(employee: Employee?) {
        imageView.setImageBitmap(generator.update(employee?.name?.firstOrNull(), color).bitmap)
        loadUrl(employee?.avatar)
    }

    private fun loadUrl(url: String?) {
        // With no avatar path, the letter bitmap stays as the final image.
        if (url.isNullOrEmpty()) return
        // The base address comes from the tracker.url system property, or else a fixed default; a
        // missing token is sent as an empty header value.
        val glideUrl = GlideUrl(
            (System.getProperty("tracker.url") ?: "https://api.example") + "/mobile-api/image/download/$url",
            LazyHeaders.Builder()
                .addHeader("x-access-token", token ?: "")
                .addHeader("x-app-version", BuildConfig.VERSION_NAME)
                .addHeader("x-os-type", "android")
                .build()
        )

        // Crops to a centered square, then to a circle, matching the round generated avatar.
        glide.load(glideUrl)
            .placeholder(null)
            .apply(RequestOptions().transform(CenterCrop(), CircleCrop()))
            .into(imageView)
    }
}
