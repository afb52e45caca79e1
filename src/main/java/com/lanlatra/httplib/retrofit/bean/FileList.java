package com.lanlatra.httplib.retrofit.bean;

import java.util.ArrayList;

/**
 * Files sent as one form field; each File (or nested FileList) becomes a base64 PNG data URI.
 */
public class FileList extends ArrayList<Object> {
}
