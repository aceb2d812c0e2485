// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2): one HTTP request of a service
// method, run now (execute) or in the background (enqueue). Made by Retrofit.
package com.bytedance.retrofit2;

public interface Call<T> {
    SsResponse<T> execute() throws Exception;

    void enqueue(Callback<T> callback);

    void cancel();
}
