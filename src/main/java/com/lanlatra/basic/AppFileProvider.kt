package com.lanlatra.basic

import androidx.core.content.FileProvider

/**
 * 文件共享
 */
class AppFileProvider : FileProvider()
