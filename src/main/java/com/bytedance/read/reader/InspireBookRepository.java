/*
 * Requests the inspire book list from ApiClient and holds one static list of BookInfoResp that
 * callers set, read and clear, shared by every instance.
 */
package com.bytedance.read.reader;

import android.support.annotation.Nullable;

import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.http.ApiClient;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.http.model.InspiresBooksResp;
import com.bytedance.read.http.request.GetInspiresBooksReq;

import io.reactivex.Single;

import java.util.List;

public class InspireBookRepository {
	private static List<BookInfoResp> bookInfos;

	/**
	 * Parsing the user and chapter ids as longs can fail; any exception is returned as
	 * Single.error instead of being thrown.
	 */
	public Single<ApiResponse<InspiresBooksResp>> fetchInspiresBooks(String userId, long paras, String chapterItemId) {
		try {
			return ApiClient.getInstance().getInspiresBooks(new GetInspiresBooksReq(Long.parseLong(userId), paras, Long.parseLong(chapterItemId)));
		} catch (Exception e) {
			e.printStackTrace();
			return Single.error(e);
		}
	}

	@Nullable
	public static List<BookInfoResp> getBookInfos() {
		// Null until setBookInfos is called and again after clearBookInfos.
		return bookInfos;
	}

	public static void clearBookInfos() {
		InspireBookRepository.bookInfos = null;
	}

	public static void setBookInfos(List<BookInfoResp> bookInfos) {
		InspireBookRepository.bookInfos = bookInfos;
	}
}
