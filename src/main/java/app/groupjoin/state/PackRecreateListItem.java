package app.groupjoin.state;

/**
 * One row of the pack-recreate list: the JoinFlag header or a sticker entry.
 */
public interface PackRecreateListItem {
}
