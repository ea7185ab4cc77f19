/*
 * Internal fragment that adds no members to BaseFragment.
 */
package app.feed

import base.BaseFragment

internal class FeedPlaceholder : BaseFragment()
