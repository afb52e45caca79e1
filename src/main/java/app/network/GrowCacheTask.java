package app.network;

import app.task.Tasks;

class GrowCacheTask implements Tasks.Task<Void> {

  GrowCacheTask(P2pPreloader preloader) {
  }

  @Override
  public Void invoke() {
    final CacheManager cacheManager = CacheManager.getInstance();
    cacheManager.adjustLimit(1);
    return null;
  }
}
