package impl;

import tool.ToolService;

/** The app's ToolService, registered in ServiceLocator by MainApplication. */
public class ToolServiceImpl implements ToolService {
}
