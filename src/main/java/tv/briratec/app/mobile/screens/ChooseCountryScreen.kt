package tv.briratec.app.mobile.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.briratec.app.data.repository.CountryRepository
import tv.briratec.app.model.WiWiCountry

/**
 * Country picker — loads the country list via `CountryRepository`. Callers that
 * leave `onBack` null get no top bar / back arrow; passing a callback adds one.
 *
 * Layout: a "Choose your country" title and a column of rows. Each row is one
 * filled pill — local flag artwork when available, emoji fallback otherwise,
 * then the label.
 */
@Composable
fun ChooseCountryScreen(
  onCountrySelected: (WiWiCountry) -> Unit,
  selectedCountry: WiWiCountry? = null,
  onBack: (() -> Unit)? = null,
  modifier: Modifier = Modifier,
) {
  // remember keeps one repository across recompositions instead of building a new one on every
  // recomposition.
  val repo = remember { CountryRepository() }
  var uiState by remember { mutableStateOf<ChooseCountryUiState>(ChooseCountryUiState.Loading) }

  // One-shot async load on first composition.
  LaunchedEffect(Unit) {
    // Runs once per entry into composition; there is no retry, so an Error state stays until the
    // screen leaves and re-enters composition. A failure without a message still shows "Unknown
    // error".
    uiState = repo.getCountries().fold(
      onSuccess = { ChooseCountryUiState.Loaded(it) },
      onFailure = { ChooseCountryUiState.Error(it.message ?: "Unknown error") },
    )
  }

  // Every state branch takes weight(1f), so the loader, error or list fills the space between the
  // title and the bottom spacer.
  Column(
    modifier = modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background)
      // Only pad for the status bar when we're NOT rendering our own top bar
      // (which already applies statusBarsPadding).
      .then(if (onBack == null) Modifier.statusBarsPadding() else Modifier),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Top bar with a leading back arrow. Only rendered when the host gave us a
    // callback.
    if (onBack != null) {
      Row(
        Modifier
          .fillMaxWidth()
          .statusBarsPadding()
          .height(52.dp)
          .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
      ) {
        // onBack is a parameter, so inside the null check it smart-casts to a non-null lambda.
        IconButton(onClick = onBack) {
          Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = MaterialTheme.colorScheme.onBackground,
          )
        }
      }
    }

    Spacer(Modifier.height(48.dp))

    Text(
      text = "Choose your country",
      fontSize = 24.sp,
      fontWeight = FontWeight.Light,
      color = MaterialTheme.colorScheme.onBackground,
      textAlign = TextAlign.Center,
      lineHeight = 30.sp,
    )

    Spacer(Modifier.height(32.dp))

    // Binding uiState to a local val lets each branch smart-cast to its subtype; the delegated var
    // itself cannot be smart-cast.
    when (val state = uiState) {
      is ChooseCountryUiState.Loading -> Box(
        Modifier.weight(1f).fillMaxWidth(),
        contentAlignment = Alignment.Center,
      ) {
        CircularProgressIndicator()
      }

      is ChooseCountryUiState.Error -> Box(
        Modifier
          .weight(1f)
          .fillMaxWidth()
          .padding(32.dp),
        contentAlignment = Alignment.TopCenter,
      ) {
        Text(
          text = "Couldn't load countries:\n${state.message}",
          color = MaterialTheme.colorScheme.onBackground,
          textAlign = TextAlign.Center,
        )
      }

      is ChooseCountryUiState.Loaded -> LazyColumn(
        modifier = Modifier
          .weight(1f)
          .width(320.dp)
          .navigationBarsPadding(),
        contentPadding = PaddingValues(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        // Keys must be unique within a lazy list, so two countries sharing a region would make the
        // list fail at runtime. Keying by region also keeps each row's state attached to its
        // country if the list changes.
        items(state.countries, key = { it.region }) { country ->
          ChooseCountryRow(
            country = country,
            selected = country == selectedCountry,
            onClick = { onCountrySelected(country) },
          )
        }
      }
    }

    Spacer(Modifier.height(24.dp))
  }
}

/**
 * A single country row — a filled pill with the flag on the left, then the
 * label. When [selected] is true the pill gets a faint primary tint and a
 * trailing checkmark.
 */
@Composable
private fun ChooseCountryRow(
  country: WiWiCountry,
  selected: Boolean = false,
  onClick: () -> Unit,
) {
  // Selected rows get a faint primary tint; unselected rows use the neutral
  // surface variant.
  val pill = if (selected) {
    // At 14% alpha over the background, the selected pill stays readable with onBackground text.
    MaterialTheme.colorScheme.primary.copy(alpha = 0.14f)
  } else {
    MaterialTheme.colorScheme.surfaceVariant
  }
  // clip comes before background and clickable so both the tint and the ripple follow the rounded
  // shape. Padding comes after clickable so the whole pill, padding included, takes taps.
  Row(
    Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(14.dp))
      .background(pill)
      .clickable(onClick = onClick)
      .padding(horizontal = 20.dp, vertical = 16.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start,
  ) {
    // Leading flag — never a tinted tile behind it.
    country.localFlagRes?.let { flagRes ->
      Image(
        painter = painterResource(flagRes),
        contentDescription = null,
        modifier = Modifier
          .size(30.dp)
          .clip(RoundedCornerShape(6.dp)),
        contentScale = ContentScale.Crop,
      )
    } ?: Text(
      text = country.flagEmoji,
      modifier = Modifier.size(30.dp),
      fontSize = 22.sp,
    )
    Spacer(Modifier.width(16.dp))
    Text(
      text = country.displayName,
      modifier = Modifier.weight(1f), // push the checkmark to the far end
      color = MaterialTheme.colorScheme.onBackground,
      fontSize = 17.sp,
    )
    // The weighted label before this keeps the checkmark at the far end of the pill.
    if (selected) {
      Text(
        text = "✓",
        color = MaterialTheme.colorScheme.primary,
        fontSize = 18.sp,
      )
    }
  }
}
