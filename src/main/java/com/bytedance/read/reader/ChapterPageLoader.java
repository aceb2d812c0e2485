/*
 * Turns a book's chapters into laid-out pages and keeps up to five chapters of pages in memory.
 * loadPage is the entry point: it syncs the shared page bounds, font size and page-turn mode with
 * ReaderSettings, clearing the cache when any of these changed, and then returns a cached page or
 * calls loadChapter. loadChapter reads the stored chapter or fetches it from the server, saves it,
 * decrypts it, then lays it out with mid-chapter and end-of-chapter ad lines before caching it.
 * The static viewBounds rectangle is shared by every instance and is locked on itself where it is
 * set.
 */
package com.bytedance.read.reader;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionHelper;
import com.bytedance.article.common.monitor.exception.ExceptionReporter;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.ad.ChapterEndHelper;
import com.bytedance.read.ad.LineViewWrapper;
import com.bytedance.read.ad.ReaderMiddleAdHelper;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.base.Recyclable;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.ChapterEndModel;
import com.bytedance.read.base.ssconfig.model.ReaderExpireConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReadingConstConfig;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.local.db.entity.ChapterRecord;
import com.bytedance.read.reader.util.JsonUtils;
import com.bytedance.read.reader.util.PageLayoutUtils;
import com.bytedance.read.reader.api.ReaderApi;
import com.bytedance.read.reader.api.model.ChapterData;
import com.bytedance.read.reader.crypt.ChapterCrypt;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.reader.model.SinglePageData;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ErrorCodeUtils;
import com.bytedance.read.util.ImpressionUtils;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 分页管理对象，负责请求服务端或本地数据进行解析，并提供分页的加载器
 */
public class ChapterPageLoader implements Recyclable {
	/**
	 * 用于存放视图排版区域
	 */
	private static final Rect viewBounds = new Rect();

	/**
	 * Supplies the mid-chapter ad lines that layoutPages inserts every few pages.
	 */
	private final ReaderMiddleAdHelper adLoader;
	/**
	 * Builds the end-of-chapter ad line, its small-picture fallback and the inspire button line
	 * used on a chapter's last page.
	 */
	private final ChapterEndHelper adViewFactory;
	private final String bookId;
	private final LineLayouter layouter;
	/**
	 * The width and height come from DensityUtils.toPx with 330 and 65; the width is given to
	 * createAdLines and the height is the space addInspireAdLine needs.
	 */
	private final float adWidth;
	private final float adHeight;

	/**
	 * 缓存已经处理好的章节
	 */
	private final Map<String, List<SinglePageData>> chapterCache = Collections.synchronizedMap(new LinkedHashMap<String, List<SinglePageData>>() {

		// The map keeps insertion order, so once a sixth chapter is put, the earliest inserted one
		// is evicted and its pages are released first; re-putting an existing key does not move
		// it.
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, List<SinglePageData>> eldest) {
			if (size() > 5) {
				releasePages(eldest.getValue());
				return true;
			}
			return false;
		}
	});
	/**
	 * Both fields are the values seen at the last loadPage check; a mismatch with ReaderSettings
	 * there triggers a cache clear.
	 */
	private float fontSize;
	private int pageMode;

	/**
	 * The constructor takes a snapshot of font size and page-turn type, clears leftover
	 * mid-chapter ads and prefetches the end-of-chapter ad.
	 */
	public ChapterPageLoader(String bookId, Activity activity) {
		this.fontSize = ReaderSettings.getInstance().getParaSize();
		this.pageMode = ReaderSettings.getInstance().getPageTurnType();
		this.bookId = bookId;
		layouter = new LineLayouter();
		adLoader = new ReaderMiddleAdHelper();
		adViewFactory = new ChapterEndHelper(activity, bookId);
		adWidth = DensityUtils.toPx(activity, 330f);
		adHeight = DensityUtils.toPx(activity, 65f);
		adLoader.clearAds();
		adViewFactory.prefetch();
	}

	/**
	 * Every page gets the same total, so this must run after the final split; only the page with
	 * index 0 carries the chapter name.
	 */
	private void setChapterInfo(List<SinglePageData> pageData, String chapterId, String chapterName) {
		for (SinglePageData data : pageData) {
			data.setBookId(bookId);
			data.setChapterId(chapterId);
			data.setCount(pageData.size());
			if (data.getIndex() == 0) {
				data.setName(chapterName);
			}
		}
	}

	/**
	 * The tag is set before the space check, so a page without room is not checked again. For
	 * example, bounds height 1600 and measured height 1200 leave 400; with a target height of 300
	 * the ad goes under the last line, the measured height becomes 1500 and the inspire button is
	 * then tried.
	 */
	private void addEndAdLine(SinglePageData last, final int pageIndex) {
		if (CollectionHelper.isEmpty(last.getLineList())) {
			return;
		}
		// 这个 tag 用于标记是否已经处理过了
		if (last.getTag("is_end_checked") != null) {
			return;
		}
		Line lastLine = last.getLastLine();
		if (lastLine == null) {
			return;
		}
		for (Line o : last.getLineList()) {
			if (o instanceof LineViewWrapper) {
				//已经有广告了
				last.setTag("is_end_checked", Object.class);
				return;
			}
		}
		last.setTag("is_end_checked", Object.class);
		synchronized (viewBounds) {
			float spaceHeight = viewBounds.height() - last.getMeasuredHeight();
			ChapterEndModel config = ReadingSettings.getChapterEndConfig();
			float targetHeight = adViewFactory.getLineHeight(config);
			boolean isAdded = false;
			if (spaceHeight > targetHeight) {
				List<LineViewWrapper> items = adViewFactory.createLineViews(1, targetHeight);
				Line item = CollectionUtils.get(items, 0);
				if (item != null) {
					item.setLeftTop(viewBounds.left, lastLine.getRectF().bottom, viewBounds.width());
					last.getLineList().add(item);
					last.setMeasuredHeight(last.getMeasuredHeight() + targetHeight);
					isAdded = true;
				} else {
					// When createLineViews gives nothing, a small-picture line is built from the
					// stored book's name and cover, or from nulls if the book is not in the
					// database.
					BookInfo2 book = DBManager.queryBookInfo(UserManager.getInstance().getUserId(), bookId);
					item = adViewFactory.createSmallPicLine(book == null ? null : book.getBookName(), book == null ? null : book.getCoverUrl(), config);
					if (item != null) {
						item.setLeftTop(viewBounds.left, lastLine.getRectF().bottom, viewBounds.width());
						last.getLineList().add(item);
						last.setMeasuredHeight(last.getMeasuredHeight() + targetHeight);
						isAdded = true;
					}
				}
				if (isAdded) {
					addInspireAdLine(last, pageIndex);
				}
			}
		}
	}

	/**
	 * The button line is pinned to the bottom of the bounds (top = bottom minus its own height),
	 * and its head text is the 1-based pageIndex, so pageIndex 0 shows "1"; the measured height
	 * grows by adHeight.
	 */
	private void addInspireAdLine(SinglePageData last, int pageIndex) {
		if (last == null) {
			return;
		}
		float spaceHeight = viewBounds.height() - last.getMeasuredHeight();
		if (spaceHeight > adHeight && InspireAdManager.getInstance().canShowEntry("6670010538929427213", last.getBookId())) {
			String headText = String.valueOf(pageIndex + 1);
			Line item = adViewFactory.createButtonLine(last.getChapterId(), headText, last.getBookId());
			item.setLeftTop(viewBounds.left, viewBounds.bottom - item.getMeasuredHeight(), viewBounds.width());
			last.getLineList().add(item);
			last.setMeasuredHeight(last.getMeasuredHeight() + adHeight);
		}
	}


	/**
	 * The list is cleared in place, so any holder of the same list, the cache included, sees it
	 * empty afterwards and getCachedPage returns null for it.
	 */
	private void releasePages(List<SinglePageData> value) {
		if (value == null || value.isEmpty()) {
			return;
		}
		long beginTime = SystemClock.elapsedRealtime();
		for (SinglePageData pageData : value) {
			ImpressionUtils.recycle(pageData.getLineList());
		}
		value.clear();
		System.gc();
		Logger2.info("本次 bookId = %s,清空内存缓存耗时：%s", bookId, SystemClock.elapsedRealtime() - beginTime);
	}

	/**
	 * Splits the chapter into pages, then inserts one ad for every three pages. adCount = (pages -
	 * 1) / 3, so 10 pages give 3 ads, 4 pages give 1 and 3 pages give none.
	 */
	private List<SinglePageData> layoutPages(ChapterRecord find, int pageIndex) {
		long beginTime = SystemClock.elapsedRealtime();
		// A single empty tag is passed only for page-turn type 4 on pageIndex 0. This is why
		// switching to or from type 4 drops the cache in loadPage.
		List<String> lineTags = ReaderSettings.getInstance().getPageTurnType() == 4
				&& pageIndex == 0 ? Collections.singletonList("") : Collections.<String>emptyList();
		List<Line> lines = layouter.buildLines(viewBounds, find.title, find.content, lineTags);
		List<SinglePageData> singlePageList = PageLayoutUtils.splitPages(lines, viewBounds, find.title);
		reportDuration("reader_chapter_info_layout_time", find.chapterId, beginTime);
		long loadAdTime = SystemClock.elapsedRealtime();
		// 每隔3页添加一个广告
		final int interval = 3;
		int adCount = (singlePageList.size() - 1) / interval;
		List<Line> adLineList = adLoader.createAdLines(adCount, adWidth);
		reportDuration("reader_chapter_ad_load_time", find.chapterId, loadAdTime);
		// firstAdLineIndex 为广告的真实插入位置，在广告计算之后 singlePageList 发生了变化导致，因此需要 splitPages 切页之后重新 layout lines
		Logger2.debug("本次章节 %s，id = %s，pageSize = %s,interval = %s,处理的广告数量：%s", find.title, find.chapterId, singlePageList.size(), interval, adLineList.size());
		if (adLineList.isEmpty()) {
			return singlePageList;
		}
		long layoutAdTime = SystemClock.elapsedRealtime();
		// Ads are placed starting from page index 3, the fourth page. After each insertion the
		// lines are split again and the target moves 4 pages on, so it lands 3 original pages
		// after the previous ad.
		int firstAdLineIndex = interval;
		for (Line adLine : adLineList) {
			// Stops early once the target page no longer exists in the re-split list.
			if (firstAdLineIndex >= singlePageList.size()) {
				break;
			}
			// 需要显示广告的位置是 firstAdLineIndex
			if (adLine.getStyle() == 2) {
				// 将其放到 firstAdLineIndex 第四行位置，然后 splitPages 分页
				int adLineInsertIndex = 0;
				// The offset is the line count of all pages before the target plus at most 3 lines
				// of the target. For example, three 20-line pages before a 20-line target give 60
				// + 3 = 63, the target page's fourth line.
				for (int i = 0; i <= firstAdLineIndex; i++) {
					SinglePageData singlePageData = singlePageList.get(i);
					if (i == firstAdLineIndex) {
						// 总页数是 firstAdLineIndex + 1
						if (singlePageData.getLineList().size() <= 3) {
							adLineInsertIndex += singlePageData.getLineList().size();
						} else {
							adLineInsertIndex += 3;
						}
					} else {
						adLineInsertIndex += singlePageData.getLineList().size();
					}
				}
				lines.add(adLineInsertIndex, adLine);
				firstAdLineIndex += interval + 1;//因为多了一行，位置需要 + 1
				singlePageList = PageLayoutUtils.splitPages(lines, viewBounds, find.title);
			} else if (adLine.getStyle() == 3) {
				// Centers the ad vertically: with a height of 1600 and an ad of 400 the margin is
				// 600.
				float topMargin = (viewBounds.height() - adLine.getMeasuredHeight()) / 2f;
				adLine.setVerticalMargin(topMargin);
				// 将其放到 firstAdLineIndex 下一页首行位置，然后 splitPages 分页
				int adLineInsertIndex = 0;
				// Counting every line through the target page puts the ad at the first line of the
				// following page.
				for (int i = 0; i <= firstAdLineIndex; i++) {
					SinglePageData singlePageData = singlePageList.get(i);
					adLineInsertIndex += singlePageData.getLineList().size();
				}
				lines.add(adLineInsertIndex, adLine);
				firstAdLineIndex += interval + 1;//因为多了一行，位置需要 + 1
				singlePageList = PageLayoutUtils.splitPages(lines, viewBounds, find.title);
			}
		}
		trimTrailingAd(singlePageList);
		reportDuration("reader_chapter_ad_layout_time", find.chapterId, layoutAdTime);
		return singlePageList;
	}

	/**
	 * 最后一页不足 4 行且末行为广告时，回收该广告行
	 *
	 * @param singlePageList 当前章节的所有页数
	 */
	private void trimTrailingAd(List<SinglePageData> singlePageList) {
		// When the last page has fewer than 4 lines and ends with an ad line, that line is handed
		// to ImpressionUtils.recycle.
		SinglePageData lastPage = CollectionUtils.last(singlePageList);
		if (lastPage == null) {
			return;
		}
		if (lastPage.getLineList().size() < 4 && lastPage.getLastLine() instanceof LineViewWrapper) {
			ImpressionUtils.recycle(CollectionUtils.lastElement(lastPage.getLineList()));
		}
	}

	/**
	 * Sends the milliseconds since beginTime under the given event name, with bookId and chapterId
	 * as categories; a JSON failure is ignored and the report is still sent.
	 */
	private void reportDuration(String event, String chapterId, long beginTime) {
		JSONObject metrics = new JSONObject();
		JSONObject categories = new JSONObject();
		try {
			metrics.putOpt(event, SystemClock.elapsedRealtime() - beginTime);
			categories.putOpt("bookId", bookId);
			categories.putOpt("chapterId", chapterId);
		} catch (Exception e) {

		}
		MonitorManager.report("reader_chapter_duration_v2", null, metrics, categories);
	}

	/**
	 * Status is 0 on success, otherwise the code taken from the failing Throwable.
	 */
	private void reportLoadingStatus(int errorCode) {
		try {
			MonitorManager.report("reader_chapter_info_loading_status", new JSONObject().putOpt("status", errorCode), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求章节信息，密钥失效时重新注册密钥后再请求
	 *
	 * @param chapterId 章节ID
	 * @return 请求章节信息的Observable
	 */
	private Observable<ChapterRecord> fetchChapter(final String chapterId) {
		// Maps the server status: 1 means plain text, 2 means the key is missing or expired, and 0
		// means encrypted; any other status fails with -4.
		return fetchChapterInfo(chapterId)
				.flatMap(new Function<ChapterData, ObservableSource<? extends ChapterRecord>>() {
					@Override
					public ObservableSource<? extends ChapterRecord> apply(ChapterData data) throws Exception {
						if (data.status == 1L) {
							ChapterRecord tmp = toLocalChapter(data, false);
							if (tmp != null) {
								return Observable.just(tmp);
							}
							Logger2.error("章节没有加密，但是content 却是空的");
							throw new ErrorCodeException(-1, "chapter content is empty");
						} else if (data.status == 2L) {
							Logger2.error("章节密钥不存在或者密钥已过期，重新请求");
							// Registers a key once and fetches again; a second status 2 ends with
							// -2 instead of looping.
							return ChapterCrypt.register(UserManager.getInstance().getUserId()).flatMap(new Function<String, ObservableSource<? extends ChapterRecord>>() {
								@Override
								public ObservableSource<? extends ChapterRecord> apply(String s) throws Exception {
									Logger2.error("注册密钥成功, s = %s，重新请求章节", s);
									return fetchChapterInfo(chapterId).flatMap(new Function<ChapterData, ObservableSource<? extends ChapterRecord>>() {
										@Override
										public ObservableSource<? extends ChapterRecord> apply(ChapterData data) throws Exception {
											if (data.status == 2L) {
												Logger2.error("已经注册密钥成功, 后台却返回密钥失效，为避免循环，终止请求");
												throw new ErrorCodeException(-2, "invalid status");
											} else if (data.status == 1L) {
												ChapterRecord tmp = toLocalChapter(data, false);
												if (tmp != null) {
													return Observable.just(tmp);
												}
												Logger2.error("章节没有加密，但是content 却是空的");
												throw new ErrorCodeException(-1, "chapter content is empty");
											} else if (data.status == 0L) {
												Logger2.error("章节已被加密");
												if (TextUtils.isEmpty(data.content)) {
													throw new ErrorCodeException(-3, "加密章节内容为空");
												}
												return Observable.just(toLocalChapter(data, true));
											}
											throw new ErrorCodeException(-4, "无效内容");
										}
									});
								}
							});
						}
						// An encrypted record keeps the server's keyVersion so decryptChapter can
						// fetch the matching key.
						if (data.status == 0L) {
							Logger2.error("章节已被加密");
							if (TextUtils.isEmpty(data.content)) {
								//后端没有返回加密数据
								throw new ErrorCodeException(-3, "加密章节内容为空");
							}
							return Observable.just(toLocalChapter(data, true));
						}
						throw new ErrorCodeException(-4, "无效内容");
					}
				});
	}

	/**
	 * 请求章节信息
	 *
	 * @param chapterId 章节ID
	 * @return 请求章节信息的Observable
	 */
	private Observable<ChapterData> fetchChapterInfo(String chapterId) {
		// Unwraps the ApiResponse: a non-zero code fails with that code and the server message.
		return ReaderApi.getInstance()
				.getSingleChapter(chapterId)
				.flatMap(new Function<ApiResponse<ChapterData>, ObservableSource<? extends ChapterData>>() {
					@Override
					public ObservableSource<? extends ChapterData> apply(ApiResponse<ChapterData> response) throws Exception {
						if (response.code != 0) {
							//业务异常，直接退出
							throw new ErrorCodeException(response.code, response.message);
						}
						// The code has already passed the non-zero check, so this error always
						// carries code 0.
						if (response.data == null) {
							//业务异常，直接退出
							throw new ErrorCodeException(response.code, "chapter info is empty");
						}
						return Observable.just(response.data);
					}
				});
	}

	/**
	 * 对章节内容解密
	 *
	 * @param chapterRecord 本地缓存对象
	 * @return 解密之后的缓存数据
	 */
	private Observable<ChapterRecord> decryptChapter(final ChapterRecord chapterRecord) {
		// Deferred so the checks run at subscription. A keyVersion of Long.MIN_VALUE marks plain
		// text, which is set by toLocalChapter when encrypt is false. Otherwise the key is fetched
		// by user and keyVersion, and the decrypted text replaces content on the same record
		// object. Empty input fails with -3, and empty output fails with -5.
		return Observable.defer(new Callable<ObservableSource<? extends ChapterRecord>>() {
			@Override
			public ObservableSource<? extends ChapterRecord> call() throws Exception {
				if (TextUtils.isEmpty(chapterRecord.content)) {
					throw new ErrorCodeException(-3, "no content to decode");
				}
				// 未加密的内容直接返回
				if (chapterRecord.keyVersion == Long.MIN_VALUE) {
					return Observable.just(chapterRecord);
				}
				return ChapterCrypt.getKey(UserManager.getInstance().getUserId(), chapterRecord.keyVersion)
						.flatMap(new Function<String, ObservableSource<? extends ChapterRecord>>() {
							@Override
							public ObservableSource<? extends ChapterRecord> apply(String key) throws Exception {
								byte[] decrypt = ChapterCrypt.decrypt(chapterRecord.content, key);
								// Decodes the bytes with the platform default charset.
								String decodeContent = new String(decrypt);
								if (TextUtils.isEmpty(decodeContent)) {
									reportDecryptStatus(-1);
									throw new ErrorCodeException(-5, "empty content after parsing");
								}
								reportDecryptStatus(0);
								chapterRecord.content = decodeContent;
								return Observable.just(chapterRecord);
							}
						});
			}
		});
	}

	/**
	 * Sends the status as a string; 0 is success and -1 is empty output.
	 */
	private void reportDecryptStatus(int errorCode) {
		try {
			MonitorManager.report("reader_chapter_decrypt_status", new JSONObject().putOpt("status", String.valueOf(errorCode)), null, null);
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionReporter.report(e);
		}
	}

	@Nullable
	private SinglePageData getCachedPage(String chapterId, int pageNumber) {
		List<SinglePageData> pageList = chapterCache.get(chapterId);
		if (pageList == null || pageList.isEmpty()) {
			return null;
		}
		final int index;
		if (pageNumber < 0 || pageNumber >= pageList.size()) {
			// 页码超出范围时取最后一页
			index = pageList.size() - 1;
		} else {
			index = pageNumber;
		}
		return pageList.get(index);
	}

	/**
	 * 本地存储模块读取
	 *
	 * @param bookId    书籍ID
	 * @param chapterId 章节ID
	 * @return 存储的对象
	 */
	private ChapterRecord loadLocalChapter(String bookId, String chapterId) {
		// Reads the JSON written by saveLocalChapter; loadChapter handles a null result or empty
		// content by fetching.
		return JsonUtils.fromJson(LocalStorage.get(bookId, chapterId), ChapterRecord.class);
	}

	/**
	 * Returns null when content or info is missing; the title from info wins over the name when
	 * not empty.
	 */
	private ChapterRecord toLocalChapter(ChapterData responseData, boolean encrypt) {
		if (responseData == null || TextUtils.isEmpty(responseData.content) || responseData.info == null) {
			return null;
		}
		String tmpTitle = responseData.name;
		if (!TextUtils.isEmpty(responseData.info.title)) {
			tmpTitle = responseData.info.title;
		}
		ChapterRecord tmp = new ChapterRecord(bookId, responseData.info.chapterId);
		tmp.title = tmpTitle;
		tmp.content = responseData.content;
		tmp.keyVersion = encrypt ? responseData.keyVersion : Long.MIN_VALUE;
		tmp.chapterName = responseData.info.chapterName;
		return tmp;
	}

	/**
	 * 本地存储模块存储
	 *
	 * @param chapterRecord 存储的对象
	 */
	private void saveLocalChapter(ChapterRecord chapterRecord) {
		if (chapterRecord == null) {
			return;
		}
		// A record with empty content is stored with null content, which loadChapter uses to drop
		// a copy that failed to decrypt.
		String content = null;
		if (!TextUtils.isEmpty(chapterRecord.content)) {
			content = JsonUtils.toJson(chapterRecord);
		}
		ReaderExpireConfig readerExpireConfig = SettingsManager.obtain(IReadingConstConfig.class).getConstConfig();
		// Falls back to 172800 when no reader expire config is available.
		int expireTime = readerExpireConfig == null ? 172800 : readerExpireConfig.getChapterInfoExpireTime();
		LocalStorage.put(chapterRecord.bookId, chapterRecord.chapterId, content, expireTime);
	}

	/**
	 * 获取指定的分页数据
	 *
	 * @param chapterId  章节ID
	 * @param pageNumber 指定需要的页数
	 * @return 分页的数据
	 */
	public SinglePageData getPage(String chapterId, int pageNumber) {
		// Only reads the cache and never loads, so the result is null until loadPage has cached
		// the chapter.
		return getCachedPage(chapterId, pageNumber);
	}

	/**
	 * 获取指定章节的页数
	 *
	 * @param chapterId 章节ID
	 * @return 章节的页数
	 */
	public int getPageCount(String chapterId) {
		// Returns 0 for a chapter that is not cached.
		List<SinglePageData> pageList = chapterCache.get(chapterId);
		return pageList == null ? 0 : pageList.size();
	}

	/**
	 * 加载排版后的分页数据，如果 chapterId 对应的 chapter 已经缓存，则不会加载新的排版数据
	 *
	 * @param chapterId         章节ID
	 * @param delayBuildChapter 排版时使用的序号
	 * @param pageNumber        指定需要的页数
	 * @return 新加载的一页数据
	 */
	public synchronized Observable<SinglePageData> loadPage(final String chapterId, final int delayBuildChapter, final int pageNumber) {
		if (TextUtils.isEmpty(chapterId)) {
			return Observable.just(SinglePageData.EMPTY);
		}
		return Observable.defer(new Callable<ObservableSource<? extends SinglePageData>>() {
			@Override
			public ObservableSource<? extends SinglePageData> call() throws Exception {
				synchronized (viewBounds) {
					// On first use, spins until ReaderSettings reports non-empty page margins and
					// then copies them into the shared bounds.
					if (viewBounds.isEmpty()) {
						while (ReaderSettings.getInstance().getPageMargins().isEmpty()) {
							//等待初始化
						}
						viewBounds.set(ReaderSettings.getInstance().getPageMargins());
					}
				}
				if (fontSize != ReaderSettings.getInstance().getParaSize()) {//重新设置字体大小
					fontSize = ReaderSettings.getInstance().getParaSize();
					chapterCache.clear();
				}
				// Only a switch into or out of mode 4 drops cached pages, since only that mode lays out
				// pageIndex 0 differently.
				if (pageMode != ReaderSettings.getInstance().getPageTurnType()) {
					//切换 翻页模式
					boolean wasMode4 = pageMode == 4;
					pageMode = ReaderSettings.getInstance().getPageTurnType();
					if (pageMode == 4 || wasMode4) {
						chapterCache.clear();
					}
				}
				synchronized (viewBounds) {
					// Only a height change resets the bounds and the cache; a width-only change
					// keeps cached pages.
					if (viewBounds.height() != ReaderSettings.getInstance().getPageMargins().height()) { //重新设置页面高度
						viewBounds.set(ReaderSettings.getInstance().getPageMargins());
						chapterCache.clear();
					}
				}
				SinglePageData data = getCachedPage(chapterId, pageNumber);
				if (data == null) {
					return loadChapter(chapterId, delayBuildChapter, pageNumber);
				} else {
					return Observable.just(data);
				}
			}
		}).subscribeOn(Schedulers.io());
	}

	/**
	 * Gets a plain chapter record, lays it out and caches it. A stored record is decrypted; if
	 * that fails, its content is cleared in storage, and the chapter is fetched, saved and
	 * decrypted again. Saving runs before decryption, so storage keeps the server's content while
	 * the decrypted text lives only on the record object. Success reports status 0 and failure
	 * reports the error's code.
	 */
	private Observable<SinglePageData> loadChapter(final String chapterId, final int delayBuildChapter, final int pageNumber) {
		final long beginTime = SystemClock.elapsedRealtime();
		return Observable.defer(new Callable<ObservableSource<? extends ChapterRecord>>() {
			@Override
			public ObservableSource<? extends ChapterRecord> call() throws Exception {
				final ChapterRecord find = loadLocalChapter(bookId, chapterId);
				if (find == null || TextUtils.isEmpty(find.content)) {
					return fetchChapter(chapterId).map(new Function<ChapterRecord, ChapterRecord>() {
						@Override
						public ChapterRecord apply(ChapterRecord chapterRecord) throws Exception {
							saveLocalChapter(chapterRecord);
							return chapterRecord;
						}
					}).flatMap(new Function<ChapterRecord, ObservableSource<? extends ChapterRecord>>() {
						@Override
						public ObservableSource<? extends ChapterRecord> apply(ChapterRecord chapterRecord) {
							return decryptChapter(chapterRecord);
						}
					});
				}
				return decryptChapter(find).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends ChapterRecord>>() {

					@Override
					public ObservableSource<? extends ChapterRecord> apply(Throwable throwable) throws Exception {
						Logger2.warn("清除本地缓存，并请求新的内容，因为无法对本地章节信息解密，本地 KeyVer = %s，error = %s", find.keyVersion, Log.getStackTraceString(throwable));
						find.content = null;
						saveLocalChapter(find);
						//本地数据解密失败，重新请求服务器
						return fetchChapter(chapterId).flatMap(new Function<ChapterRecord, ObservableSource<? extends ChapterRecord>>() {
							@Override
							public ObservableSource<? extends ChapterRecord> apply(ChapterRecord chapterRecord) {
								saveLocalChapter(chapterRecord);
								return decryptChapter(chapterRecord);
							}
						});
					}
				});
			}
		}).map(new Function<ChapterRecord, SinglePageData>() {
			@Override
			public SinglePageData apply(ChapterRecord find) throws Exception {
				reportDuration("reader_chapter_info_load_time", chapterId, beginTime);
				// delayBuildChapter serves as the pageIndex for layoutPages and for the inspire
				// button's head text.
				List<SinglePageData> pageData = layoutPages(find, delayBuildChapter);
				PageLayoutUtils.layoutLines(viewBounds, pageData);
				setChapterInfo(pageData, chapterId, find.chapterName);
				addEndAdLine(pageData.get(pageData.size() - 1), delayBuildChapter);
				chapterCache.put(chapterId, pageData);
				// Reads back through the cache so an out-of-range pageNumber gets the last page; a
				// null result fails with -6.
				SinglePageData singlePageData = getCachedPage(chapterId, pageNumber);
				if (singlePageData == null) {
					throw new ErrorCodeException(-6, String.format("fail to get frame data ,size = %s, chapterId = %s,pageNumber=%s", pageData.size(), chapterId, pageNumber));
				}
				return singlePageData;
			}
		}).subscribeOn(Schedulers.io())
				.doOnNext(new Consumer<SinglePageData>() {
					@Override
					public void accept(SinglePageData singlePageData) throws Exception {
						reportLoadingStatus(0);
					}
				}).doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						int errorCode = ErrorCodeUtils.getErrorCode(throwable);
						reportLoadingStatus(errorCode);
					}
				});
	}

	@Override
	public void onRecycle() {
		// Iterating a synchronized map needs a lock on the map itself; the entries stay, but their
		// lists are emptied, so later lookups treat those chapters as not cached.
		synchronized (chapterCache) {
			Iterator<Map.Entry<String, List<SinglePageData>>> iterator = chapterCache.entrySet().iterator();
			while (iterator.hasNext()) {
				releasePages(iterator.next().getValue());
			}
		}
		ImpressionUtils.recycle(adLoader, adViewFactory);
	}

	/**
	 * 清空所有已经解析的分页数据
	 */
	public void clearCache() {
		// clear does not call removeEldestEntry, so the dropped pages are not passed to
		// releasePages; the same holds for the cache clears in loadPage and for keepOnlyChapter.
		chapterCache.clear();
	}

	/**
	 * 只保留指定章节的分页缓存
	 */
	public void keepOnlyChapter(String chapterId) {
		// An empty id leaves the whole cache as it is.
		if (StringUtils.isEmpty(chapterId)) {
			return;
		}
		synchronized (chapterCache) {
			final Iterator<String> iterator = chapterCache.keySet().iterator();
			while (iterator.hasNext()) {
				final String current = iterator.next();
				if (!chapterId.equals(current)) {
					iterator.remove();
				}
			}
		}
	}
}
