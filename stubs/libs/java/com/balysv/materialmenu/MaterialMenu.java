/*
 * Stand-in for MaterialMenu (com.balysv.materialmenu), which no registry serves; written from the
 * app's calls. A menu icon that can animate between its states.
 */
package com.balysv.materialmenu;

public interface MaterialMenu {

    void animateIconState(MaterialMenuDrawable.IconState state);
}
