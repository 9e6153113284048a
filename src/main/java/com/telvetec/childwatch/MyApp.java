package com.telvetec.childwatch;

import com.telvetec.childwatch.base.BaseApplication;

public class MyApp extends BaseApplication {
}
