package app.sylatia;

/** Sticky EventBus event: MainActivity asks the list screen to show its guide. */
public class SlGuideEvent {
}
