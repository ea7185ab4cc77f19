package impl;

import push.PushService;

/** The app's PushService, registered in ServiceLocator by MainApplication. */
public class PushServiceImpl implements PushService {
}
