/*
 * Task that raises the cache manager's limit by one each time it runs.
 */
package app.network;

import app.task.Tasks;

class GrowCacheTask implements Tasks.Task<Void> {

  GrowCacheTask(P2pPreloader preloader) {
  }

  @Override
  public Void invoke() {
    CacheManager.getInstance().adjustLimit(1);
    return null;
  }
}
