package coop.nisc.android.core.pojo.reading

/** The kinds of utility service usage is shown for. */
enum class Industry(val id: Int, val label: String) {
    ELECTRIC(1, "Electric"),
    GAS(2, "Gas"),
    WATER(3, "Water"),
    PROPANE(4, "Propane");

    override fun toString(): String = label

    companion object {
        /** The industry with this name or label (any case); null for null or an unknown name. */
        @JvmStatic
        fun getIndustryByName(name: String?): Industry? =
            values().firstOrNull { it.name.equals(name, true) || it.label.equals(name, true) }

        @JvmStatic
        fun getIndustryById(id: Int): Industry? = values().firstOrNull { it.id == id }
    }
}
