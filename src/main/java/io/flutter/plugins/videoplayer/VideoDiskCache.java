/*
 * Owns the one disk cache shared across the process, and keys it so that all entries of one
 * playlist can be counted or removed together. createKeyFactory builds keys as the query-stripped
 * playlist URL, then "||", then the segment URI. getCachedBytes and removeCacheByUrl match that
 * same prefix to sum or delete spans. getInstance lazily opens the cache in the app cache
 * directory with least-recently-used eviction.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@UnstableApi
public final class VideoDiskCache {

  private static final String CACHE_DIR = "exo_video_cache";
  /**
   * 2 × 1024³ = 2147483648 bytes; the 2L keeps the product in long arithmetic, since it exceeds
   * the int range.
   */
  private static final long MAX_CACHE_SIZE = 2L * 1024 * 1024 * 1024;

  /**
   * Cache key 分隔符。格式: {@code "${去掉 query 的 m3u8 URL}||${segment URI}"}
   */
  private static final String PREFIX_SEPARATOR = "||";

  /**
   * Created at most once, inside the synchronized getInstance.
   */
  private static volatile SimpleCache instance;

  private VideoDiskCache() {}

  public static synchronized void clearAll(@NonNull Context context) {
    SimpleCache cache = getInstance(context);
    // Loops over copies of the keys and spans, so removing spans does not alter the collections
    // being iterated.
    List<String> keys = new ArrayList<>(cache.getKeys());
    for (String key : keys) {
      List<CacheSpan> spans = new ArrayList<>(cache.getCachedSpans(key));
      for (CacheSpan span : spans) {
        try {
          cache.removeSpan(span);
        } catch (Exception ignored) {
        }
      }
    }
  }

  @NonNull
  public static CacheKeyFactory createKeyFactory(@Nullable String m3u8Url) {
    if (m3u8Url == null || m3u8Url.isEmpty()) {
      return dataSpec -> dataSpec.uri.toString(); // 无 URL 信息时直接使用完整 URI 作为 key
    }
    // 同一 m3u8 下的所有 segment 共用 "cleanUrl||" 前缀
    String sourceCleanUrl = stripQuery(m3u8Url);
    // getCachedBytes and removeCacheByUrl rebuild this prefix themselves, so the key format must
    // stay in step with them.
    String prefix = sourceCleanUrl + PREFIX_SEPARATOR;
    return dataSpec -> prefix + dataSpec.uri.toString();
  }

  /**
   * Sums the stored lengths of all spans under the playlist's prefix, counting partly cached
   * segments too.
   */
  public static long getCachedBytes(@NonNull SimpleCache cache, @NonNull String m3u8Url) {
    String prefix = stripQuery(m3u8Url) + PREFIX_SEPARATOR;
    long total = 0;
    for (String key : cache.getKeys()) {
      if (key.startsWith(prefix)) {
        for (CacheSpan span : cache.getCachedSpans(key)) {
          total += span.length;
        }
      }
    }
    return total;
  }

  @NonNull
  public static synchronized SimpleCache getInstance(@NonNull Context context) {
    if (instance == null) {
      File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
      // Past MAX_CACHE_SIZE the least recently used spans are evicted; clearAll and
      // removeCacheByUrl remove entries at once.
      instance = new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE));
    }
    return instance;
  }

  public static void removeCacheByUrl(@NonNull SimpleCache cache, @NonNull String m3u8Url) {
    String prefix = stripQuery(m3u8Url) + PREFIX_SEPARATOR;
    for (String key : cache.getKeys()) {
      if (key.startsWith(prefix)) {
        try {
          // A failed removal skips the rest of that key's spans and moves on to the next key.
          for (CacheSpan span : cache.getCachedSpans(key)) {
            cache.removeSpan(span);
          }
        } catch (Exception ignored) {}
      }
    }
  }

  private static String stripQuery(@NonNull String url) {
    int q = url.indexOf('?');
    return q > 0 ? url.substring(0, q) : url;
  }
}
