/*
 * List item contract exposing a title, subtitle and id as strings.
 */
package app.groupjoin.state;

public interface JoinInfo extends PackRecreateListItem {
    String getTitle();
    String getSubtitle();
    String getId();
}
