package com.zalsavan.addison.util.ui;

/**
 * The app's name for the library's card decoration; CardViewDecoration.ViewType is inherited.
 */
public class CardViewDecoration extends com.zalsavan.libaddison.util.sticky.CardViewDecoration {

    public CardViewDecoration(ViewType viewType) {
        super(viewType);
    }
}
