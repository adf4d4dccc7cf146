package navigation

/** A row of the side navigation: its title and icon (0: none). */
data class NavItem(val title: String, val icon: Int)
