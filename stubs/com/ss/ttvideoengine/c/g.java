// Stand-in for the video engine: a video model fetched for a video id (see i; never fetched here).
package com.ss.ttvideoengine.c;

public class g {
}
