package impl;

import content.ContentService;

/** The app's ContentService, registered in ServiceLocator by MainApplication. */
public class ContentServiceImpl implements ContentService {
}
