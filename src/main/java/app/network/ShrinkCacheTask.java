/*
 * Task that lowers the cache manager's limit by one each time it is invoked.
 */
package app.network;

import app.task.Tasks;

class ShrinkCacheTask implements Tasks.Task<Void> {

  ShrinkCacheTask(P2pPreloader preloader) {
  }

  @Override
  public Void invoke() {
    CacheManager.getInstance().adjustLimit(-1);
    return null;
  }
}
