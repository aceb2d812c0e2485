/*
 * Declares the getter for the book-end configuration model, kept under storage key
 * "IBookEndConfig". IBookEndConfig$$Impl implements it and returns null when no value is stored or
 * parsing fails.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.BookEndConfigModel;

/**
 * The JSON key is "book_end_inspires_books" (registered in ConfigRegistrar).
 */
@Settings(storageKey = "IBookEndConfig")
public interface IBookEndConfig extends ISettings {
    @AppSettingGetter
    @TypeConverter
    BookEndConfigModel getConfig();
}
