package com.welvoto.support.texturespacking;

import java.util.ArrayList;
import java.util.LinkedList;

public class TexturesPacker<T extends TexturePackable> {
	/**
	 * Результаты упаковки
	 */
	private LinkedList<TexturePackedRes<T>> readyRectangles;
	/**
	 * Незанятые участки для размещения деталей, максимальный объем размещения
	 */
	private LinkedList<TexturePackerRectangle> freeRectangles;
	/**
	 * Те текстуры, которые не удалось разместить
	 */
	private LinkedList<T> uninsert;
	/**
	 * Настройки упаковщика, размещения и т.п.
	 */
	private TexturePackerSettings settings;
	/**
	 * Текущие параметры размера листа, на последний завершенный шаг алгоритма
	 * (при неудаче это явно лист, размера заведомо меньше нужного для размещения)
	 */
	private int curWidth;
	private int curHeight;
	
	/**
	 * Создает экземпляр упаковщика и проинициализирует его настройками
	 * @param settings настройки упаковщика
	 */
	public TexturesPacker(TexturePackerSettings settings) {
		this.settings = settings;
	}

	/**
	 * Принимает решение на упаковку текстур
	 * @param texturesIn текстуры для упаковки
	 */
	public void calculate(Iterable<T> texturesIn) {
		curWidth = settings.minWidth;
		curHeight = settings.minHeight;
		if (curWidth < 2) {
			curWidth = 2;
		}
		if (curHeight < 2) {
			curHeight = 2;
		}
		// HARD ignores the minimum sizes and the clamp to 2, and uses the configured size as it
		// is.
		if (settings.sizeType == TexturePackerSettings.SizeType.HARD) {
			curWidth = settings.width;
			curHeight = settings.height;
		}
		if (settings.sizeType == TexturePackerSettings.SizeType.GROW_LIMIT
				|| settings.sizeType == TexturePackerSettings.SizeType.GROW_UNLIMIT) {
			// Each sprite is counted with one spacing added to each side, matching the padded size
			// used when placing it.
			long area = 0;
			for (T el : texturesIn) {
				area += (el.getW() + settings.spriteSpacing)
						* (el.getH() + settings.spriteSpacing);
			}
			// Skips sheet sizes that cannot fit the total padded sprite area. This is only a lower
			// bound, so the packing loop below may still need to grow further.
			while ((curWidth - settings.spriteSpacing)
					* (curHeight - settings.spriteSpacing) < area) {
				if (!growSizeBySettings()) {
					break;
				}
				Thread.yield();
			}
		}
		boolean isWorking = true;
		// Each pass repacks from scratch at the current size. When growth is refused or the type
		// is HARD, the last failed pass stays as the result, and curWidth/curHeight keep the size
		// that was tried.
		while (isWorking) {
			processWithSize(texturesIn, curWidth, curHeight);
			if (uninsert.size() > 0) {
				if (settings.sizeType == TexturePackerSettings.SizeType.HARD) {
					isWorking = false;
				}
				if (settings.sizeType == TexturePackerSettings.SizeType.GROW_LIMIT
						|| settings.sizeType == TexturePackerSettings.SizeType.GROW_UNLIMIT) {
					if (!growSizeBySettings()) {
						isWorking = false;
					}
				}
			} else {
				isWorking = false;
			}
		}
	}
	
	/**
	 * Внутренний метод меняет тек. вых. параметры curWidth и curHeight, учитывая
	 * параметры this.settings и выполняет попытку увеличить размер.
	 * @return результат попытки расширить параметры размеров.
	 */
	private boolean growSizeBySettings() {
		// Limits of -1 make growSize treat both sides as unbounded.
		return growSize( settings.sizeType == TexturePackerSettings.SizeType.GROW_UNLIMIT
				? -1 : settings.width, 
				settings.sizeType == TexturePackerSettings.SizeType.GROW_UNLIMIT
				? -1 : settings.height);
	}
	
	/**
	 * Внутренний метод увеличивает тек. размеры листа curWidth и curHeight
	 * @param limitWidth лимит до которого можно расширять, если &lt;=0 то безлимитно
	 * @param limitHeight лимит до которого можно расширять, если &lt;=0 то безлимитно
	 * @return true если удалось расширить, false если расширить нельзя (как мы ее не пытаемся)
	 */
	private boolean growSize(int limitWidth, int limitHeight) {
		// Grows the shorter side, or the height when both are equal, to the next power of two. For
		// example 64x64 becomes 64x128 and then 128x128. Passing cur+1 forces a strict step, so 64
		// becomes 128 and not 64 again.
		if (curHeight <= curWidth) {
			int was = curHeight;
			curHeight = getNextHighestPO2(curHeight + 1);
			// If the preferred side would exceed its limit, it is restored and the other side is
			// tried instead. Returns false only when both sides are blocked, and in that case the
			// size is left unchanged.
			if (limitHeight > 0 && curHeight > limitHeight) {
				curHeight = was;
				was = curWidth;
				curWidth = getNextHighestPO2(curWidth + 1);
				if (limitWidth > 0 && curWidth > limitWidth) {
					curWidth = was;
					return false;
				}
			}
		} else {
			int was = curWidth;
			curWidth = getNextHighestPO2(curWidth + 1);
			if (limitWidth > 0 && curWidth > limitWidth) {
				curWidth = was;
				was = curHeight;
				curHeight = getNextHighestPO2(curHeight + 1);
				if (limitHeight > 0 && curHeight > limitHeight) {
					curHeight = was;
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Для числа n вычисляет наименьшую степень двойки, не меньшую n
	 * @param n число, для которого ищется ближайшая степень
	 * @return искомое
	 */
	public static int getNextHighestPO2( long n ) {
	    // Smears the highest set bit of n-1 into every lower bit, then adds 1. For example 5
	    // becomes 4 (100), smears to 7 (111) and returns 8; an exact power such as 8 returns 8
	    // itself.
	    n -= 1;
	    n |= n >> 1;
	    n |= n >> 2;
	    n |= n >> 4;
	    n |= n >> 8;
	    n |= n >> 16;
	    n |= n >> 32;
	    return (int)(n + 1);
	}

	/**
	 * Должен попытаться разместить спрайты на листе заданного размера
	 * @param texturesIn "сложи" этот пазл, если можешь
	 * @param curWidth ширина листа для размещения
	 * @param curHeight высота листа для размещения
	 */
	private void processWithSize(Iterable<T> texturesIn, int curWidth, int curHeight) {
		ArrayList<TexturePackerTempTexture<T>> textures = new ArrayList<TexturePackerTempTexture<T>>();
		for (T el : texturesIn) {
			textures.add(new TexturePackerTempTexture<T>(el, settings.spriteSpacing));
		}
		freeRectangles = new LinkedList<TexturePackerRectangle>();
		readyRectangles = new LinkedList<TexturePackedRes<T>>();
		freeRectangles.add(new TexturePackerRectangle(0, 0,
				curWidth - settings.spriteSpacing,
				curHeight - settings.spriteSpacing));
		uninsert = new LinkedList<T>();
		// Scratch result reused by every checkPutTexture call. The winning values are carried over
		// into curMinDelta.
		TexturePackerHeuristicResult curHeuristicResultObject = new TexturePackerHeuristicResult(0, 0, false);
		// Greedy pass: at slot i, every texture from i to the end competes for its best free
		// rectangle, and the best-scoring one is placed first.
		for (int i = 0; i < textures.size(); i++) {
			TexturePackerTempTexture<T> el = textures.get(i);
			TexturePackerHeuristicResult curMinDelta = new TexturePackerHeuristicResult(0, 0, false);
			TexturePackerRectangle curMinRectangle = null;
			TexturePackerTempTexture<T> curMinTexture = null;
			TexturePackerRectangle pair = checkPutTexture(el, curHeuristicResultObject);
			if (pair != null) {
				curMinDelta.exchange(curHeuristicResultObject);				
				curMinRectangle = pair;
				curMinTexture = el;
			}
			for (int j = i + 1; j < textures.size(); j++) {
				TexturePackerTempTexture<T> elJ = textures.get(j);
				// A texture with the same size as the current winner would score the same, so it
				// is skipped.
				if (curMinTexture != null && curMinTexture.w == elJ.w
						&& curMinTexture.h == elJ.h) {
					continue;
				}
				pair = checkPutTexture(elJ, curHeuristicResultObject);
				if (pair != null) {
					if (curMinDelta.isSet == false) {
						curMinDelta.exchange(curHeuristicResultObject);				
						curMinRectangle = pair;
						curMinTexture = elJ;
						// Zero for both deltas is treated as an exact fit, so searching further
						// cannot do better.
						if (curMinDelta.isSet
								&& curMinDelta.best == 0 && curMinDelta.worst == 0) {
							break;
						}
					} else if (curMinDelta
							.compareDeltasWithExchange(curHeuristicResultObject)) {
						curMinRectangle = pair;
						curMinTexture = elJ;
						if (curMinDelta.isSet
								&& curMinDelta.best == 0 && curMinDelta.worst == 0) {
							break;
						}
					}
				}
			}
			if (curMinDelta.isSet && curMinRectangle != null && curMinTexture != null) {
				if (curMinTexture != el) {
					// The winner came from later in the list. Removing it and stepping i back
					// leaves el at the same index to compete again on the next pass.
					i--;
					textures.remove(curMinTexture);
				}
				putTexture(curMinTexture, curMinRectangle);
				continue;
			}
			// Reached only when no remaining texture fits anywhere, so el is given up and the scan
			// moves on.
			uninsert.add(el.tag);
		}
	}
	
	/**
	 * Выбирает для указанной текстуры место в freeRectangles, на которое <u>с учетом
	 * тек. настроек размещения будет выгоднее всего</u> поместить текстуру
	 * @param texture текстура с размерами (по идее спейсинг уже учтен)
	 * @param toCurMinDeltaRet сюда (по ссылке) запишутся трактуемые настройками дельты.
	 * кажется непорядочным и грубым методом, сохранение данных по ссылке, но так вышло,
	 * что при сравнении все равно требовался экземпляр TexturePackerHeuristicResult и
	 * надо было с одной стороны оставить вызывающему возможность не создавать его тс.делу,
	 * а с другой что один и тот же экземпляр использовался многократно в том числе
	 * @return прямоугольник, куда данную текстуру лучше поместить, или null, если не
	 * удалось найти подходящий этой текстуре слот
	 */
	private TexturePackerRectangle checkPutTexture(TexturePackerTempTexture<T> texture,
			TexturePackerHeuristicResult toCurMinDeltaRet) {
		toCurMinDeltaRet.isSet = false;
		TexturePackerRectangle curMinRectangle = null;
		for (TexturePackerRectangle rectangle : freeRectangles) {
			if (curMinRectangle == null) {
				curMinRectangle = rectangle;
				toCurMinDeltaRet.calcInsertDelta(texture.w, texture.h, rectangle);
				if (toCurMinDeltaRet.isSet && toCurMinDeltaRet.best == 0
						&& toCurMinDeltaRet.worst == 0) {
					break;
				}
			} else {
				if (toCurMinDeltaRet.calcInsertDeltaWithExchangeTry(texture.w, texture.h, rectangle)) {
					curMinRectangle = rectangle;
					if (toCurMinDeltaRet.isSet && toCurMinDeltaRet.best == 0
							&& toCurMinDeltaRet.worst == 0) {
						break;
					}
				}
			}
		}
		// With no free rectangles, or when none of them accepted the texture, the result is null.
		if (!toCurMinDeltaRet.isSet || curMinRectangle == null) {
			curMinRectangle = null;
		}
		return curMinRectangle;
	}
	
	/**
	 * Производит размещение текстуры на позиции curMinRectangle, не выполняя
	 * проверки на возможность или выгодность такого размещения (это обеспечивается
	 * еще в методе checkPutTexture, а следует вызывать этот метод, только убедившись
	 * в значении, полученным по ссылке из checkPutTexture), и обновляет списки
	 * свободных и занятых прямоугольников
	 * @param texture текстура с размерами
	 * @param curMinRectangle результат работы checkPutTexture метода
	 */
	private void putTexture(TexturePackerTempTexture<T> texture,
			TexturePackerRectangle curMinRectangle) {
		freeRectangles.remove(curMinRectangle);
		// The strip below and the strip to the right each span the full rectangle, so the two
		// overlap. Free space is kept as possibly overlapping maximal rectangles.
		freeRectangles
				.add(new TexturePackerRectangle(curMinRectangle.x, 
						curMinRectangle.y + texture.h, curMinRectangle.width,
								curMinRectangle.height - texture.h));
		freeRectangles
				.add(new TexturePackerRectangle(curMinRectangle.x + texture.w, 
						curMinRectangle.y, curMinRectangle.width - texture.w,
								curMinRectangle.height));
		TexturePackerRectangle newRect = 
				new TexturePackerRectangle(curMinRectangle.x, curMinRectangle.y,
						texture.w, texture.h);
		readyRectangles.add(new TexturePackedRes<T>(
				newRect.x + settings.spriteSpacing, 
				newRect.y + settings.spriteSpacing, texture.tag));
		//но теперь свободные прямоугольники покрываютданным заходом нужно произвести сплит
		//всех, пересекающихся с newRect
		for (TexturePackerRectangle el : new ArrayList<TexturePackerRectangle>(freeRectangles)) {
			if (el.isIntersect(newRect)) {
				freeRectangles.remove(el);
				LinkedList<TexturePackerRectangle> split = el.split(newRect);
				freeRectangles.addAll(split);
			}
		}
		//и также нужно произвести удаление всех тех прямоугольников, которые оказались
		//вписаны в другие
		ArrayList<TexturePackerRectangle> tmpFreeList = 
				new ArrayList<TexturePackerRectangle>(freeRectangles);
		for (int i = 0; i < tmpFreeList.size(); i++) {
			TexturePackerRectangle rectIs = tmpFreeList.get(i);
			for (int j = i + 1; j < tmpFreeList.size(); j++) {
				TexturePackerRectangle rectJs = tmpFreeList.get(j);
				// For two equal rectangles only rectIs is removed, so one copy survives.
				if (rectIs.isInsideOf(rectJs)) {
					freeRectangles.remove(rectIs);
				} else if (rectJs.isInsideOf(rectIs)) {
					freeRectangles.remove(rectJs);
				}
			}
		}
	}

	/**
	 * Возвращает результаты работы упаковки
	 */
	public LinkedList<TexturePackedRes<T>> getResult() {
		// The getters copy lists that are created by calculate, so they are meant to be called
		// only after it.
		return new LinkedList<TexturePackedRes<T>>(readyRectangles);
	}

	/**
	 * Возвращает свободные прямоугольники на листе
	 */
	public LinkedList<TexturePackerRectangle> getLeftSpaces() {
		return new LinkedList<TexturePackerRectangle>(freeRectangles);
	}

	/**
	 * Возвращает список спрайтов, которые не удалось разместить
	 */
	public LinkedList<T> getUninsert() {
		return new LinkedList<T>(uninsert);
	}

	/**
	 * Возвращает параметр (в пикселах) ширину рута
	 */
	public int getRootWidth() {
		return this.curWidth;
	}

	/**
	 * Возвращает параметр (в пикселах) высоту рута
	 */
	public int getRootHeight() {
		return this.curHeight;
	}
}
