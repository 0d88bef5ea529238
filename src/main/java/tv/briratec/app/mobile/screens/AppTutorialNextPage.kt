package tv.briratec.app.mobile.screens

import androidx.compose.foundation.pager.PagerState

/**
 * Moves the pager to the next page with an animated scroll.
 *
 * @param pagerState The state of the pager.
 */
private suspend fun scrollToNextPage(pagerState: PagerState) =
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
