// Host stand-in: the host's HTTP call, run by the network stand-in through Retrofit.
package com.bytedance.retrofit2

import g.main.akp

interface Call<T> {
    fun enqueue(callback: akp<T>)
}
