package app.network;

import app.task.Tasks;

class ShrinkCacheTask implements Tasks.Task<Void> {

  ShrinkCacheTask(P2pPreloader preloader) {
  }

  @Override
  public Void invoke() {
    final CacheManager cacheManager = CacheManager.getInstance();
    cacheManager.adjustLimit(-1);
    return null;
  }
}
