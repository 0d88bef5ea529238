/*
 * Shows a region's channels grouped into headed sections, each with a switch, and stores which
 * channels the user has turned off. MyChannelsScreen loads channels and categories from
 * ChannelRepository in two independent effects keyed on the region, and reads and writes the
 * disabled set through ChannelPreferences. The loaded list goes through groupChannelsByCategory,
 * which gives the section order: the leading channels under a country heading, then category
 * sections, then "Other". Channel ids are compared after trimming and lowercasing, so category
 * references and switch state match regardless of case or stray spaces.
 */
package tv.briratec.app.mobile.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.briratec.app.data.model.ApiChannel
import tv.briratec.app.data.model.ApiChannelCategory
import tv.briratec.app.data.repository.ChannelPreferences
import tv.briratec.app.data.repository.ChannelRepository

/**
 * Builds the sections in display order from the loaded channel list and the region's categories.
 * Example: channels a to j, with categories News (sortOrder 0, ids "J", " i ") and Sports
 * (sortOrder 1, ids "i", "a"). The result is country [a to h], then News [i, j] sorted by name.
 * Sports is dropped because i is already placed and a is a core channel.
 */
internal fun groupChannelsByCategory(
    channels: List<ApiChannel>,
    categories: List<ApiChannelCategory>,
    countryDisplayName: String
): List<MyChannelsSection> {
    // An empty list yields no sections at all, not even the country heading.
    if (channels.isEmpty()) return emptyList()

    val coreLimit = 8
    // The core is picked by position in the list, not by name, and it keeps the repository's
    // order.
    val coreIds = channels.take(coreLimit).map { it.normalizedId() }.toSet()
    // The filter matches by id, so a later duplicate of a core id also lands in the core section.
    val coreChannels = channels.filter { it.normalizedId() in coreIds }
    val sections = mutableListOf<MyChannelsSection>()

    if (coreChannels.isNotEmpty()) {
        sections += MyChannelsSection(
            countryDisplayName,
            true,
            coreChannels
        )
    }

    // For a repeated id, associateBy keeps the last channel in the list.
    val byId = channels.associateBy { it.normalizedId() }
    // Records every id already placed. A channel listed by several categories therefore appears
    // only under the first of them in sort order.
    val emitted = coreChannels.map { it.normalizedId() }.toMutableSet()
    // Sorts by sortOrder, then by trimmed, case-insensitive title. Ties keep the input order
    // because sortedWith is stable.
    val sortedCategories = categories.sortedWith(
        compareBy<ApiChannelCategory> { it.sortOrder }
            .thenBy { it.title.trim().lowercase() }
    )

    // Category ids are normalized the same way as channel ids, and ids with no loaded channel are
    // dropped. The final filter runs after sorting: emitted.add returns false for an id already
    // placed, so this one step both records and removes repeats.
    sortedCategories.forEach { category ->
        val categoryChannels = category.channelIds.mapNotNull { byId[it.trim().lowercase()] }
            .filter { it.normalizedId() !in coreIds }
            .distinctBy { it.normalizedId() }
            .sortedWith(compareBy<ApiChannel> { it.sortKey() }.thenBy { it.normalizedId() })
            .filter { emitted.add(it.normalizedId()) }

        // A category that contributes no new channels produces no section or heading.
        if (categoryChannels.isNotEmpty()) {
            sections += MyChannelsSection(
                category.title,
                false,
                categoryChannels
            )
        }
    }

    // Catches channels named by no category, or named only by ids that matched nothing. They are
    // ordered by name, with the id breaking ties.
    val remaining = channels
        .filter { it.normalizedId() !in emitted }
        .sortedWith(compareBy<ApiChannel> { it.sortKey() }.thenBy { it.normalizedId() })

    if (remaining.isNotEmpty()) {
        sections += MyChannelsSection("Other", false, remaining)
    }

    return sections
}

private fun ApiChannel.normalizedId(): String =
    id.trim().lowercase()

private fun ApiChannel.sortKey(): String =
    name.trim().lowercase()

/**
 * Matches the code case-insensitively. An unknown value is returned exactly as passed, untrimmed.
 */
private fun wiwiMobileCountryDisplayName(value: String): String =
    when (value.trim().uppercase()) {
        "CA" -> "Canada"
        "MK" -> "Macedonia"
        "RS", "SR" -> "Serbia"
        else -> value
    }

/**
 * Full-screen channel picker with a back button. It calls onChannelsChanged after every toggle,
 * once the new set has been saved.
 */
@Composable
fun MyChannelsScreen(
    region: String,
    onBack: () -> Unit,
    onChannelsChanged: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Not keyed, so the same repository instance is reused when the region changes.
    val repository = remember { ChannelRepository() }
    val context = LocalContext.current.applicationContext
    // The application context stays the same across recompositions, so the preferences object is
    // created only once.
    val preferences = remember(context) { ChannelPreferences(context) }
    // This state is not keyed on the region. After a region change, the previous result stays on
    // screen until the new fetch writes over it.
    var state by remember {
        mutableStateOf<MyChannelsUiState>(MyChannelsUiState.Loading)
    }
    // Keyed on the region, so the stored disabled set is read again for each new region.
    var disabledIds by remember(region) {
        mutableStateOf(preferences.disabledChannelIds(region))
    }
    var categories by remember(region) { mutableStateOf(emptyList<ApiChannelCategory>()) }

    // The two fetches run independently, so channels can appear before the categories arrive. The
    // sections regroup once categories change.
    LaunchedEffect(region) {
        // A failure with a null message shows "Unknown error".
        state = repository.getChannels(region).fold(
            onSuccess = { MyChannelsUiState.Loaded(it) },
            onFailure = { MyChannelsUiState.Error(it.message ?: "Unknown error") }
        )
    }
    LaunchedEffect(region) {
        // If the categories fail to load, no category sections are built, and every non-core
        // channel falls into "Other".
        categories = repository.getCategories(region).getOrElse { emptyList() }
    }

    // Flips a single channel's enabled state, persists the new disabled set, and tells the parent.
    val toggle: (String) -> Unit = { id ->
        val normalizedId = id.trim().lowercase()
        disabledIds = if (normalizedId in disabledIds) disabledIds - normalizedId else disabledIds + normalizedId
        preferences.saveDisabledChannelIds(region, disabledIds)
        onChannelsChanged()
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(52.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
            Text(
                text = "My Channels",
                modifier = Modifier.padding(start = 4.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        when (val loaded = state) {
            MyChannelsUiState.Loading -> {
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }

            is MyChannelsUiState.Error -> {
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(
                        text = "Couldn't load channels:\n${loaded.message}",
                        modifier = Modifier.padding(24.dp),
                        color = MaterialTheme.colorScheme.onBackground
                    )
                }
            }

            is MyChannelsUiState.Loaded -> {
                val channels = loaded.channels
                // Counts list entries rather than distinct ids, matching the denominator
                // channels.size.
                val enabledCount = channels.count { channel ->
                    channel.normalizedId() !in disabledIds
                }
                val countryDisplayName = wiwiMobileCountryDisplayName(region)
                // Grouping reruns only when the channels, the categories or the region change.
                // Toggling a switch does not regroup.
                val sections = remember(channels, categories, region) {
                    groupChannelsByCategory(channels, categories, countryDisplayName)
                }
                Column(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    Text(
                        text = "$enabledCount of ${channels.size} channels selected",
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                    // Takes the space left under the count text, with insets so the last rows
                    // clear the navigation bar.
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .navigationBarsPadding(),
                        contentPadding = PaddingValues(vertical = 8.dp)
                    ) {
                        // Lazy keys must be unique. The section index keeps two sections with the
                        // same title apart.
                        sections.forEachIndexed { index, section ->
                            item(key = "category:$index:${section.title}") {
                                // The first heading sits close to the count text, and later
                                // headings get extra space above them.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 20.dp, vertical = 0.dp)
                                        .padding(
                                            top = if (index == 0) 2.dp else 18.dp,
                                            bottom = 8.dp
                                        ),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = section.title,
                                        color = MaterialTheme.colorScheme.primary,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                    Spacer(modifier = Modifier.width(10.dp))
                                    // A thin rule that stretches from the title to the row's end.
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(1.dp)
                                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.4f))
                                    )
                                }
                            }
                            val sectionChannels = section.channels
                            // Including the section index and position keeps keys unique even when
                            // the same id appears twice.
                            itemsIndexed(
                                sectionChannels,
                                key = { position, channel -> "channel:$index:$position:${channel.id}" }
                            ) { _, channel ->
                                ChannelItem(channel, toggle, disabledIds)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One channel: its name and a switch that is on unless the channel is disabled; a tap anywhere on
 * the row toggles it.
 */
@Composable
private fun ChannelItem(channel: ApiChannel, toggle: (String) -> Unit, disabledIds: Set<String>) {
    // Passes the raw id, and the toggle normalizes it before changing the disabled set.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { toggle(channel.id) }
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = channel.name,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 16.sp
        )
        // With no change handler, the switch only displays the state. The row click is the single
        // place a tap toggles the channel, so one tap flips it once.
        Switch(checked = channel.normalizedId() !in disabledIds, onCheckedChange = null)
    }
}
