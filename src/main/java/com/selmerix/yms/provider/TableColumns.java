package com.selmerix.yms.provider;

import android.provider.BaseColumns;

public interface TableColumns extends BaseColumns
{
}
