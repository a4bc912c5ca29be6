package com.sollatra.etam;

/**
 * 自动生成的,无法被修改的
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
