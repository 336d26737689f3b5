/*
 * Turns a backdrop index into a single upload. It renders backdrops[id] with flag, which the
 * presenter sets from beautify, and crop-uploads the result to urls[id]. Because one index picks
 * both the backdrop and its URL, the two lists must line up position by position.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.util.BackdropRenderer
import com.cymezo.idPhotoVerify.util.OssUploader
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

class UploadMapper(
        private val view: PreviewView,
		private val presenter: PreviewPresenter,
        private val backdrops: List<Backdrop>,
        private val flag: Boolean,
        private val urls: List<String>,
        private val key: String
) : Function<Int, Observable<Response<ResponseBody>>> {

    override fun apply(id: Int): Observable<Response<ResponseBody>> {
        val render = BackdropRenderer.render(flag, backdrops[id])
		return OssUploader.cropUpload(view, urls[id], render)
    }
}
