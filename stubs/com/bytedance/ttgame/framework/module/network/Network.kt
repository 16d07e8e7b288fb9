// Host stand-in: the SDK's network layer. It hands the HTTP work on to Retrofit with its Gson
// converter, and the main-thread executor on to the main looper.
package com.bytedance.ttgame.framework.module.network

import android.os.Handler
import android.os.Looper
import com.bytedance.retrofit2.Call
import g.main.akp
import g.main.ali
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.Executor

class AppExecutors {
    fun mainThread() = Executor { Handler(Looper.getMainLooper()).post(it) }

    companion object {
        private val instance = AppExecutors()

        @JvmStatic
        fun getInstance() = instance
    }
}

interface IRetrofit {
    fun <T> create(service: Class<T>): T
}

interface IRetrofitService {
    fun createNewRetrofit(url: String): IRetrofit
}

class RetrofitService : IRetrofitService {
    override fun createNewRetrofit(url: String): IRetrofit {
        val retrofit = Retrofit.Builder().baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CallAdapterFactory)
            .build()
        return object : IRetrofit {
            override fun <T> create(service: Class<T>): T = retrofit.create(service)
        }
    }
}

/** Turns Retrofit's calls into the host's Call. */
private object CallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        val body = getParameterUpperBound(0, returnType as ParameterizedType)
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType() = body

            override fun adapt(call: retrofit2.Call<Any>) = object : Call<Any> {
                override fun enqueue(callback: akp<Any>) {
                    val self = this
                    call.enqueue(object : Callback<Any> {
                        override fun onResponse(c: retrofit2.Call<Any>, response: Response<Any>) = callback.a(self, ali(response))

                        override fun onFailure(c: retrofit2.Call<Any>, t: Throwable) = callback.a(self, t)
                    })
                }
            }
        }
    }
}
