package tv.briratec.app.mobile.screens

import androidx.compose.foundation.pager.PagerState

/**
 * Moves the pager to the previous page with an animated scroll.
 *
 * @param pagerState The state of the pager.
 */
private suspend fun scrollToPreviousPage(pagerState: PagerState) =
    pagerState.animateScrollToPage(pagerState.currentPage - 1)
