/*
 * An action carousel: the cards that DynamicScreenActivity shows through ActionCarouselAdapter.
 */
package co.classplus.app.data.model.dynamiccards.ActionCarousel

import co.classplus.app.data.model.base.CTAModel
import java.io.Serializable

class ActionCarouselModel(val cards: List<ActionCarouselCardModel>?) : Serializable

class ActionCarouselCardModel(
    val heading: String?,
    val color: String?,
    val image: String?,
    val title: String?,
    val cta: CTAModel?,
) : Serializable
