package tv.briratec.app.mobile.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/*
 * Every icon here is drawn from simple strokes with a [Canvas].
 */

/** Hamburger menu (3 strokes). Three short horizontal bars, no rounded rectangle. */
@Composable
fun HamburgerIcon(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onBackground,
) {
    Canvas(modifier.size(width = 15.dp, height = 22.dp)) {
        val stroke = 1.3f.dp.toPx()
        // The 12% side insets leave room for the round caps, which reach half a stroke past each
        // end. On 15dp this gives bars from 1.8dp to 13.2dp.
        val left = size.width * 0.12f
        val right = size.width * 0.88f
        // On 22dp the bars sit at 6.16, 11 and 15.84dp, evenly spaced 4.84dp apart.
        for (fraction in listOf(0.28f, 0.50f, 0.72f)) {
            val y = size.height * fraction
            drawLine(color, Offset(left, y), Offset(right, y), strokeWidth = stroke, cap = StrokeCap.Round)
        }
    }
}

/** Back chevron (two strokes meeting at a point on the left). */
@Composable
fun BackArrowIcon(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onBackground,
) {
    Canvas(modifier.size(20.dp)) {
        val stroke = 1.6f.dp.toPx()
        val cy = size.height * 0.5f
        val tipX = size.width * 0.22f
        val farX = size.width * 0.78f
        // End heights of 12% and 88% mirror each other about the centre line.
        drawLine(color, Offset(tipX, cy), Offset(farX, size.height * 0.12f), strokeWidth = stroke, cap = StrokeCap.Round)
        drawLine(color, Offset(tipX, cy), Offset(farX, size.height * 0.88f), strokeWidth = stroke, cap = StrokeCap.Round)
    }
}

/** Filled or outline heart. */
@Composable
fun FavoriteHeartIcon(
    filled: Boolean,
    modifier: Modifier = Modifier,
    color: Color = Color.White,
) {
    Canvas(modifier.size(20.dp)) {
        val path = Path()
        val w = size.width
        val h = size.height
        // Heart outline: from the bottom tip up to the top notch and back down the other side.
        path.moveTo(w * 0.5f, h * 0.86f)
        path.cubicTo(
            0.05f * w, h * 0.55f,
            w * 0.10f, h * 0.10f,
            w * 0.5f, h * 0.32f,
        )
        // Mirrors the first curve about x = 0.5w (controls at 0.90/0.95 versus 0.10/0.05),
        // returning to the bottom tip so the heart is symmetric.
        path.cubicTo(0.9f * w, h * 0.10f, 0.95f * w, h * 0.55f, w * 0.5f, h * 0.86f)
        path.close()
        if (filled) {
            drawPath(path, color)
        } else {
            // The outline uses the same 1.6dp stroke as the back chevron.
            drawPath(path, color, style = Stroke(width = 1.6f.dp.toPx()))
        }
    }
}
