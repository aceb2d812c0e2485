package com.bytedance.read.reader.api.model;

/**
 * One chapter of IBookApi's directory-info answer: the same entry the reader's catalog reads.
 */
public class DirectoryItemInfo extends CatalogDetail {
}
