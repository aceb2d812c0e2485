// Stand-in for the maker's Retrofit fork: the answer of Call.enqueue, given on OkHttp's thread.
package com.bytedance.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, SsResponse<T> response);

    void onFailure(Call<T> call, Throwable t);
}
