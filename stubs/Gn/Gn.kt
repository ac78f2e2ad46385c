// Stand-in for the obfuscated names under which the consent activity reaches retrofit2 (served): the call,
// the response (b = code, e = body) and a callback with a = onResponse, b = onFailure.
package Gn

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

typealias b_2<T> = Call<T>

class t_2<T>(private val response: Response<T>) {
    fun b() = response.code()

    fun e(): T? = response.body()
}

interface d_2<T> : Callback<T> {
    fun a(call: b_2<T>, response: t_2<T>?)

    fun b(call: b_2<T>, t: Throwable?)

    override fun onResponse(call: Call<T>, response: Response<T>) = a(call, t_2(response))

    override fun onFailure(call: Call<T>, t: Throwable) = b(call, t)
}
