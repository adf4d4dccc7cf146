/*
 * Declares the Retrofit calls to the radio server: an app's radio list, the contact form post, and
 * a stream's geoblocking query. create builds a client from APIUtils at the moment it is called,
 * so baseUrl must be set before then.
 */
package com.garbeno.domain.data.remote

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The radio data server; its address is APIUtils.baseUrl. */
interface RadiosApi {

    @GET("apps/{appId}/radios")
    suspend fun radios(@Path("appId") appId: Long): RadiosResponse

    /**
     * The fields go as a form body; the raw Response lets the caller read the status without
     * parsing a body.
     */
    @FormUrlEncoded
    @POST("radios/{radioId}/email")
    suspend fun sendEmail(@Path("radioId") radioId: Long, @FieldMap params: Map<String, String>): Response<ResponseBody>

    /**
     * A null country leaves the country parameter out of the request.
     */
    @GET("streams/{streamId}/geoblocking")
    suspend fun geoblocking(@Path("streamId") streamId: Long, @Query("country") country: String?): Map<String, Any>

    companion object {
        // Retrofit rejects a base address that doesn't end in a slash; a client made earlier keeps
        // the address it was built with.
        fun create(): RadiosApi = Retrofit.Builder()
            .baseUrl(APIUtils.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(APIUtils.gson))
            .build()
            .create(RadiosApi::class.java)
    }
}
